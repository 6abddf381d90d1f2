/*
 * Binding target for the products JSON. With private fields, no setters and no constructor, the
 * values can only arrive by reflective binding, so each field name has to match its JSON key
 * exactly, underscores included. Every getter returns null when the reply lacked that key.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * The financial products JSON shown on the home page: {"results":[ProductItem, ...]}.
 */
public class FinancialProducts {
	/**
	 * Null, not empty, when the JSON had no results array.
	 */
	private List<ProductItem> results;

	public List<ProductItem> getResults() {
		return results;
	}

	/** One product, fields as the JSON names them. */
	public static class ProductItem {
		/**
		 * Kept as text, including prices, rates and limits; readers parse them themselves.
		 */
		private String product_name;
		private String product_sub_type;
		private String fund_type;
		private String tags;
		private String current_price;
		private String annual_profit;
		private String investment_horizon;
		private String incomeunit;
		private String per_buy_limit;
		private String risk_level;
		private String subscribe_start_time;
		private String h5_detail_url;

		public String getProduct_name() {
			return product_name;
		}

		public String getProduct_sub_type() {
			return product_sub_type;
		}

		public String getFund_type() {
			return fund_type;
		}

		public String getTags() {
			return tags;
		}

		public String getCurrent_price() {
			return current_price;
		}

		public String getAnnual_profit() {
			return annual_profit;
		}

		public String getInvestment_horizon() {
			return investment_horizon;
		}

		public String getIncomeunit() {
			return incomeunit;
		}

		public String getPer_buy_limit() {
			return per_buy_limit;
		}

		public String getRisk_level() {
			return risk_level;
		}

		public String getSubscribe_start_time() {
			return subscribe_start_time;
		}

		public String getH5_detail_url() {
			return h5_detail_url;
		}
	}
}
