package co.alrorex.comm.util;

import android.content.Context;

import co.alrorex.comm.api.bean.Bank;
import co.alrorex.comm.db.Database;
import co.alrorex.comm.db.impl.DatabaseImpl;

/**
 * Finds the bank of a card number: the card's leading digits (its BIN) name the issuing bank,
 * whose id is then looked up by name in the local banks table.
 */
public class CkeckBankCardUtil {

	/**
	 * Id for a card whose bank is not known here or not in the banks table; getBank finds no
	 * such bank.
	 */
	public static final int UNKNOWN_BANK = -1;

	/**
	 * Issuing banks by debit-card BIN: for each bank, the names it goes by and its BINs.
	 */
	private static final String[][][] ISSUERS = {
			{ { "工商银行" }, { "622202", "622208", "621226", "955880" } },
			{ { "农业银行" }, { "622848", "622845", "622846", "622841" } },
			{ { "中国银行" }, { "621661", "621663", "456351", "601382" } },
			{ { "建设银行" }, { "621700", "436742", "622700", "622280" } },
			{ { "交通银行" }, { "622262", "622260", "622261", "601428" } },
			{ { "招商银行" }, { "621483", "622588", "622575", "410062" } },
			{ { "邮政储蓄", "邮储" }, { "621799", "622188", "622150", "621095" } },
			{ { "中信银行" }, { "622690", "622691", "621773" } },
			{ { "光大银行" }, { "622660", "622662", "622663" } },
			{ { "民生银行" }, { "622622", "622617", "415599" } },
			{ { "兴业银行" }, { "622908", "622909", "438588" } },
			{ { "浦发银行", "浦东发展" }, { "622521", "622522", "622523" } },
			{ { "广发银行", "广东发展" }, { "622568", "621462" } },
			{ { "平安银行" }, { "622155", "622156", "622986" } },
			{ { "华夏银行" }, { "622630", "622631", "622632" } } };

	private Database db;

	public CkeckBankCardUtil(Context context) {
		db = new DatabaseImpl(context);
	}

	/**
	 * The banks-table id of the card's bank, or UNKNOWN_BANK.
	 */
	public int getBankIdViaCardNumber(String cardNumber) {
		String[] names = findIssuer(cardNumber == null ? "" : cardNumber.replaceAll("\\D", ""));
		Bank[] banks = names == null ? null : db.getBanks();
		if (banks != null) {
			for (String name : names) {
				for (Bank bank : banks) {
					if (bank != null && bank.getName() != null && bank.getName().contains(name)) {
						return bank.getId();
					}
				}
			}
		}
		return UNKNOWN_BANK;
	}

	/**
	 * The names of the bank whose BIN starts the number; null for none.
	 */
	private static String[] findIssuer(String number) {
		for (String[][] issuer : ISSUERS) {
			for (String bin : issuer[1]) {
				if (number.startsWith(bin)) {
					return issuer[0];
				}
			}
		}
		return null;
	}

}
