/*
 * Callback given the flow type and formatted sum after an SMS record is added.
 */
package com.briratra.pro.model.sms;

import com.briratra.pro.model.data.xlsx.flowtype.FlowType;

public interface ISmsAddToFlowListener {
	void addedFlow(FlowType type, String sum);
}
