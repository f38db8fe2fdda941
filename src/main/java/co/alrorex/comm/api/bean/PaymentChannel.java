package co.alrorex.comm.api.bean;

import java.util.List;

/**
 * 支付通道 (GET api/v3/umpay/payment_channel/{pay_code}): the cards bound for a pay code, whether the
 * withholding agreement is signed (policyState "02") and the card to bind first, if any.
 */
public class PaymentChannel {

	private List<BankCard> bankCards;
	private String policyState;
	private String defaultBankCard;

	public List<BankCard> getBankCards() {
		return bankCards;
	}

	public void setBankCards(List<BankCard> bankCards) {
		this.bankCards = bankCards;
	}

	public String getPolicyState() {
		return policyState;
	}

	public void setPolicyState(String policyState) {
		this.policyState = policyState;
	}

	public String getDefaultBankCard() {
		return defaultBankCard;
	}

	public void setDefaultBankCard(String defaultBankCard) {
		this.defaultBankCard = defaultBankCard;
	}

	/**
	 * A card of the channel; state is pass, wait or fail.
	 */
	public static class BankCard {

		private int bankCardId;
		private String cardNo;
		private String state;
		private boolean renew;

		public int getBankCardId() {
			return bankCardId;
		}

		public void setBankCardId(int bankCardId) {
			this.bankCardId = bankCardId;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public boolean isRenew() {
			return renew;
		}

		public void setRenew(boolean renew) {
			this.renew = renew;
		}

	}

}
