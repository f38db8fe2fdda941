// Stand-in for the junyufr face SDK's task record (com.junyufr.szt.struct.PersonTask): the person checked, whether
// the liveness check passed, and a JPEG of the person when one was given. Serializable, as it travels as an extra.
package com.junyufr.szt.struct;

import java.io.Serializable;

public class PersonTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private String strPersonId;
	private String strPersonName;
	private boolean bBodySuccess;
	private byte[] jpgBuffer;

	public String getStrPersonId() {
		return strPersonId;
	}

	public void setStrPersonId(String strPersonId) {
		this.strPersonId = strPersonId;
	}

	public String getStrPersonName() {
		return strPersonName;
	}

	public void setStrPersonName(String strPersonName) {
		this.strPersonName = strPersonName;
	}

	public boolean isbBodySuccess() {
		return bBodySuccess;
	}

	public void setbBodySuccess(boolean bBodySuccess) {
		this.bBodySuccess = bBodySuccess;
	}

	public byte[] getJpgBuffer() {
		return jpgBuffer;
	}
}
