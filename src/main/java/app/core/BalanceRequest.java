/*
 * Base for requests that fetch the voice balance from /voice/balance and return it as a
 * BalanceResult. handleResult reads the reply and builds the result through createResult, so a
 * subclass can supply its own result type. shouldIncludeCallingCredit lets a subclass mark whether
 * calling credit is counted.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base {@link BalanceRequest} which fetches the voice balance.
 */
public abstract class BalanceRequest extends RestApiRequest {
	public class BalanceResult extends Request.RequestRef<BalanceRequest> {
		private int balance;
		private float callingCreditBalance;

		public BalanceResult(int balance, float callingCreditBalance) {
			this.balance = balance;
			this.callingCreditBalance = callingCreditBalance;
		}

		public int getBalance() {
			return balance;
		}

		/**
		 * Asks the enclosing request, so the answer follows any subclass override of
		 * shouldIncludeCallingCredit.
		 */
		public boolean isCallingCreditIncluded() {
			return shouldIncludeCallingCredit();
		}
	}

	protected BalanceRequest(int requestType) {
		super(requestType, "/voice/balance");
	}

	@Override
	protected void handleResult(JSONObject response, Message msg) throws JSONException, HandleException {
		// "balance" is required and getInt throws JSONException without it. callingCreditBalance
		// is read with optInt, so a missing key gives 0.
		msg.obj = createResult(response.getInt("balance"), response.optInt("callingCreditBalance", 0));
	}

	protected BalanceResult createResult(int balance, float callingCreditBalance) {
		return new BalanceResult(balance, callingCreditBalance);
	}

	protected boolean shouldIncludeCallingCredit() {
		return false;
	}
}
