/*
 * Lists the document kinds that can be uploaded. Each pairs the request code used when launching
 * the camera, the fileType string that names its temp file and upload, and a class flag grouping
 * it as profile (0) or education (1). Both lookups scan values() in declaration order, take the
 * first match and fall back to UNKNOW_TYPE.
 */
package co.alrorex.comm.reconstruction.camera;

public enum DocumentDefine {

	/**
	 * A classFlag of -1 makes both isProfile and isEducation return false.
	 */
	UNKNOW_TYPE(99, "unknow_type", -1),

	/**
	 * 手持身份证
	 */
	HAND_HELD_ID(100, "id_handheld_proof", 0),
	/**
	 * 身份证正面
	 */
	FRONT_ID(101, "id_front_proof", 0),
	/**
	 * 身份证反面
	 */
	BACK_ID(102, "id_back_proof", 0),
	/**
	 * STUDENT_PERSONAL_IDENTIFY shares "id_handheld_proof" with HAND_HELD_ID, so both use the same
	 * temp file, and getDocumentDefine(String) returns HAND_HELD_ID for that name.
	 */
	STUDENT_BOOK_COVER(103, "student_book_cover_proof", 1), STUDENT_BOOK_PROFILE(
			104, "student_book_profile_proof", 1), STUDENT_PERSONAL_IDENTIFY(
			123, "id_handheld_proof", 1), NS_EMPLOYMENT_PROOF(124, "employment_proof", 1);

	private static int PROFILE = 0;
	private static int EDUCATION = 1;

	public int requestCode;
	public int classFlag;
	public String fileType;

	private DocumentDefine(int requestCode, String fileType, int classFlag) {
		this.requestCode = requestCode;
		this.fileType = fileType;
		this.classFlag = classFlag;
	}

	public static DocumentDefine getDocumentDefine(int requestCode) {
		DocumentDefine result = UNKNOW_TYPE;
		for (DocumentDefine item : DocumentDefine.values()) {
			if (item.requestCode == requestCode) {
				result = item;
				break;
			}
		}
		return result;
	}

	public static DocumentDefine getDocumentDefine(String fileType) {
		DocumentDefine result = UNKNOW_TYPE;
		for (DocumentDefine item : DocumentDefine.values()) {
			if (item.fileType.equals(fileType)) {
				result = item;
				break;
			}
		}
		return result;
	}

	public boolean isProfile() {
		return classFlag == PROFILE;
	}

	public boolean isEducation() {
		return classFlag == EDUCATION;
	}

}
