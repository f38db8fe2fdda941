// Stand-in for the Umeng push SDK's message (com.umeng.message.entity.UMessage): the fields the handlers read.
package com.umeng.message.entity;

public class UMessage {

	public String title;
	public int builder_id;
	public String custom;

	@Override
	public String toString() {
		return "UMessage{title=" + title + ", builder_id=" + builder_id + ", custom=" + custom + "}";
	}
}
