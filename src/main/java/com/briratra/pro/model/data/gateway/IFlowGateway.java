/*
 * Combines the expense, profit, transfer and debt gateways into one interface.
 */
package com.briratra.pro.model.data.gateway;

public interface IFlowGateway extends IExpenseGateway, IProfitGateway, ITransferGateway, IDebtGateway {
}
