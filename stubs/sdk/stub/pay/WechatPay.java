/*
 * Stand-in for the WeChat pay SDK that OrderPaySure's WeChat choice hands an order to.
 * Written from that caller only: it takes the order number and the amount, pays nothing and
 * answers unpaid; only a test's own call to payNext() makes the next payment answer paid, and then it tells the
 * replacement server that the order is paid (pay type 2), as the provider's notice would.
 */
package stub.pay;

import stub.backend.BackendServer;

public final class WechatPay {
	private static boolean payNext;
	private static String lastOrderNo, lastAmount;

	private WechatPay() {
	}

	/** Asks to pay amount (yuan) for orderNo; true when paid. */
	public static synchronized boolean pay(String orderNo, String amount) {
		lastOrderNo = orderNo;
		lastAmount = amount;
		boolean paid = payNext;
		payNext = false;
		if (paid) {
			BackendServer.markPaid(orderNo, "2");
		}
		return paid;
	}

	/** For tests only: the next pay() answers paid. */
	public static synchronized void payNext() {
		payNext = true;
	}

	/** For tests: the order number and amount handed over last. */
	public static synchronized String lastOrderNo() {
		return lastOrderNo;
	}

	public static synchronized String lastAmount() {
		return lastAmount;
	}
}
