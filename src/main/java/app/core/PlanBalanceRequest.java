/*
 * A balance request whose POST body is the account JSON built from a PurchaseInfo2 and a
 * PortingInfo, with an option to include extras. It overrides createResult so that the inherited
 * handleResult produces a PlanBalanceResult. That result hands back the same account object the
 * request was built with.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanBalanceRequest extends BalanceRequest {
	private PurchaseInfo2 account;
	private PortingInfo settings;
	private boolean includeExtras;

	public PlanBalanceRequest(PurchaseInfo2 purchaseInfo2, PortingInfo settings) {
		// Extras are included unless the caller turns them off.
		this(purchaseInfo2, settings, true);
	}

	public PlanBalanceRequest(PurchaseInfo2 account, PortingInfo settings, boolean includeExtras) {
		super(2099);
		this.account = account;
		this.settings = settings;
		this.includeExtras = includeExtras;
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected int getAuthLevel() {
		return 4;
	}

	@Override
	protected String getRestMethod() {
		return "POST";
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		return AppConfig.AccountJsonBuilder.build(account, settings, includeExtras);
	}

	public PurchaseInfo2 getAccount() {
		return account;
	}

	public PortingInfo getSettings() {
		return settings;
	}

	public boolean isIncludeExtras() {
		return includeExtras;
	}

	@Override
	protected BalanceResult createResult(int balance, float callingCreditBalance) {
		// Runs inside the base handleResult, so callers receive this subtype in msg.obj.
		return new PlanBalanceResult(balance, callingCreditBalance);
	}

	public class PlanBalanceResult extends BalanceResult {
		public PlanBalanceResult(int balance, float callingCreditBalance) {
			super(balance, callingCreditBalance);
		}

		public PurchaseInfo2 getAccount() {
			// Reads the enclosing request's field, so it returns the object that was passed to the
			// constructor.
			return PlanBalanceRequest.this.account;
		}
	}
}
