// Stand-in for the Umeng update SDK's dialog button callback (com.umeng.update.UmengDialogButtonListener).
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
