/*
 * Wraps one customer-details object that the Google HTTP client maps from the JSON key
 * identClient.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

public class CustomerIdFidV2 {
	@Key("identClient")
	private CustomerDetailsFidV2 custDetailsFidV2;

	public CustomerDetailsFidV2 getCustDetailsFidV2() {
		return custDetailsFidV2;
	}

	public void setCustDetailsFidV2(CustomerDetailsFidV2 custDetailsFidV2) {
		this.custDetailsFidV2 = custDetailsFidV2;
	}	
}
