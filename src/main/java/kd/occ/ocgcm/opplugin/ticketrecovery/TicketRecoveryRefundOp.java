/*
 * Refunds the online payment behind each recovery bill once the refund operation's transaction
 * ends. For every bill it takes the first refund entry's external order number and the bill's
 * amount, then reads the store's online pay way. It calls either the WeChat refund path or the
 * Kingdee finance-pay path; any other pay way, a missing entry or a missing order number fails
 * that bill. Failures are added to the operation result as warnings, and the loop moves on to the
 * next bill. On success, updatePublishAndReturnBillInfo marks and saves the recovery bill and
 * flags its publish bill as refunded, then a payment flow record is written.
 */
package kd.occ.ocgcm.opplugin.ticketrecovery;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.occ.ocbase.business.payhelper.FinPayTradeHelper;
import kd.occ.ocbase.business.payhelper.PayTradeHelper;
import kd.occ.ocbase.business.payhelper.PaymentFlowHelper;
import kd.occ.ocbase.common.enums.PaymentModeEnum;
import kd.occ.ocbase.common.pay.config.RefundInfo;
import kd.occ.ocbase.common.pay.config.RefundResult;
import kd.occ.ocbase.common.pay.config.TradeStatus;
import kd.occ.ocbase.common.pay.finpay.util.ResponseEnum;

/**
 * @description 礼券资料回收 退款操作插件
 */
public class TicketRecoveryRefundOp extends AbstractOperationServicePlugIn{
	private static final Log logger = LogFactory.getLog(TicketRecoveryRefundOp.class);
    /**
     * 预加载属性
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields must be loaded so that endOperationTransaction and
        // updatePublishAndReturnBillInfo can read and set them; publishbillno is the link from
        // this bill to its publish bill.
        e.getFieldKeys().add("entryentity");//回收礼券明细
        e.getFieldKeys().add("returnamount");//回收金额
        e.getFieldKeys().add("ticrreturnentry");//退款明细
        e.getFieldKeys().add("retamount");//退款金额
        e.getFieldKeys().add("realretamount");//实际退款金额
        e.getFieldKeys().add("branchid");//门店
        e.getFieldKeys().add("billno");//回收单号
        e.getFieldKeys().add("amount");//退款金额
        e.getFieldKeys().add("outorderno");// 外部订单号
        e.getFieldKeys().add("refundtime");// 退款时间
        e.getFieldKeys().add("salestatus");// 是否已退款
        e.getFieldKeys().add("refundor");// 退款人
        e.getFieldKeys().add("refundor_id");// 退款人id
        e.getFieldKeys().add("tradereference");// 交易单号
        e.getFieldKeys().add("paytime");// 交易时间
        e.getFieldKeys().add("localcrypayamount");// 退款金额
        e.getFieldKeys().add("exchangerate");// 汇率
        e.getFieldKeys().add("publishbillno");// 发行单编号
        e.getFieldKeys().add("billno");// 单据编号
    }

    /**
     * 业务操作事务结束时执行<br>
     * 进行退款操作<br>
     * 更新回收单，发行单信息<br>
     * 记录支付流水<br>
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();// 表单实体列表
        // Bills are handled one at a time with no shared state, so one bill's failure does not
        // stop the others; i + 1 is the bill's position in the batch and is the number shown in
        // every error message.
        for (int i = 0; i < bills.length; i++) {
        	DynamicObject bill = bills[i];
            long billId = (Long) bill.getPkValue();// 表单id
            RefundInfo refundInfo = new RefundInfo();
            refundInfo.setBillNo(bill.getString("billno"));
            refundInfo.setOperaTime(new Date());
            long storeId = bill.getLong("branchid.id");
            refundInfo.setStoreId(storeId);
            
            StringBuilder errorMessage = new StringBuilder();
            DynamicObjectCollection refundEntries = bill.getDynamicObjectCollection("ticrreturnentry");// 退款信息
            // A bill with no refund entries only gets a warning; the refund and payment-flow steps
            // sit in the else branch, so none is tried for it.
            if (CollectionUtils.isEmpty(refundEntries)) {
            	errorMessage.append(String.format(ResManager.loadKDString("第%1$s行退款失败, 退款明细为空，请检查",
            			"TicketRecoveryRefundOp_4", "occ-ocgcm-opplugin", new Object[0]), i+1));
            	ValidationErrorInfo info = new ValidationErrorInfo("", billId, i+1, 0, "errorCode_4", "", errorMessage.toString(), ErrorLevel.Warning);
				getOperationResult().addErrorInfo(info);
            } else {
            	// Only the first refund entry is used: its outorderno names the original payment
            	// to refund, and updatePublishAndReturnBillInfo writes the results back to this
            	// same row.
            	DynamicObject refundEntry = refundEntries.get(0);
            	// Starts empty and is filled from the refund response; the WeChat call receives
            	// this empty value.
            	String tradeReferenceNo="";//交易单号
            	String outOrderNumber = refundEntry.getString("outorderno");// 外部订单号
            	if(StringUtils.isEmpty(outOrderNumber)) {
            		errorMessage.append(String.format(ResManager.loadKDString("第%1$s行退款失败, 退款明细外部订单号为空，请检查",
            				"TicketRecoveryRefundOp_5", "occ-ocgcm-opplugin", new Object[0]), i+1));
            		ValidationErrorInfo info = new ValidationErrorInfo("", billId, i+1, 0, "errorCode_5", "", errorMessage.toString(), ErrorLevel.Warning);
    				getOperationResult().addErrorInfo(info);
            		continue;
            	}
            	// The refund amount comes from the bill header amount, not from the entry's
            	// retamount.
            	BigDecimal refundAmount = bill.getBigDecimal("amount");// 退款金额    	
				// The store's configured online pay way picks the branch by comparing it with the
				// keys PaymentModeEnum returns for the two supported modes.
				long payWay = PayTradeHelper.getOlStorePayWay(storeId);// 退款方式
				if (PaymentModeEnum.getKey("wechatpayment") == payWay) {
					RefundResult refundData = PayTradeHelper.getRefundData(refundInfo,
							PaymentModeEnum.getKey("wechatpayment"), tradeReferenceNo, outOrderNumber, refundAmount);
					// Any status other than SUCCESS reports the response's error message and skips
					// both the bill update and the payment flow record.
					if (!TradeStatus.SUCCESS.equals(refundData.getTradeStatus())) {
						errorMessage.append(String.format(ResManager.loadKDString("第%1$s行退款失败, 原因:",
								"TicketRecoveryRefundOp_0", "occ-ocgcm-opplugin", new Object[0]), i+1))
                		.append(refundData.getErrorMessage());
                		ValidationErrorInfo info = new ValidationErrorInfo("", billId, i+1, 0, "errorCode_0", "", errorMessage.toString(), ErrorLevel.Warning);
        				getOperationResult().addErrorInfo(info);
						continue; 
					}
					// On success, the trade reference is the transaction_id field of the WeChat
					// refund response.
					tradeReferenceNo = refundData.getRefundResponse().getString("transaction_id");
                	updatePublishAndReturnBillInfo(bill, refundAmount, tradeReferenceNo);
				} else if (PaymentModeEnum.getKey("kingdeefinancepay") == payWay) {// 支持金蝶退款
					refundInfo.setOutTradeNo(outOrderNumber);
					// 调用退款接口
					RefundResult refundResult = FinPayTradeHelper.kingDeeRefund(refundInfo, refundAmount.abs());
					logger.info("认筹邀约退款refundResult :"+JSON.toJSONString(refundResult));
					TradeStatus tradestatus = refundResult.getTradeStatus();
					if (TradeStatus.SUCCESS.equals(tradestatus)) {
						JSONObject refundResponse = refundResult.getRefundResponse();
						// The trade reference falls back in order: oriPayOrgTransNo, then thirdNo,
						// then, only in the processing case, outNo.
						tradeReferenceNo = refundResponse.getString("oriPayOrgTransNo");//退款流水号
						if(StringUtils.isEmpty(tradeReferenceNo)) {
							//金蝶退款成功流水号
							tradeReferenceNo = refundResponse.getString("thirdNo");
						}
						logger.info("认筹邀约退款refundResponse :"+JSON.toJSONString(refundResponse));
						// A SUCCESS trade status can still carry a processing bizCode; the result
						// is then polled by bizNo, and the bill is updated only if the polled
						// bizCode is success.
						if (ResponseEnum.TRADE_PROCESSING.getCode().equals(refundResponse.getString("bizCode"))) { //处理中的情况
                			String tradeNo = refundResponse.getString("bizNo"); //退款业务请求号
        					JSONObject tradeQuery = FinPayTradeHelper.loopQueryResult(tradeNo,"12",refundInfo.getStoreId()); //循环查询退款结果
        					logger.info("认筹邀约退款查询tradeQuery :"+JSON.toJSONString(tradeQuery)+tradeNo);
        					// Any polled result other than success, including one still
        					// processing, fails the bill with the query's bizMsg and
        					// tunnelRespMsg.
        					if(!ResponseEnum.TRADE_SUCCESS.getCode().equals(tradeQuery.getString("bizCode"))) { 
        						errorMessage.append(String.format(ResManager.loadKDString("第%1$s行退款失败, 原因:",
        								"TicketRecoveryRefundOp_1", "occ-ocgcm-opplugin", new Object[0]), i+1))
        						.append(tradeQuery.get("bizMsg"))
        						.append(tradeQuery.get("tunnelRespMsg"));
        						ValidationErrorInfo info = new ValidationErrorInfo("", billId, i+1, 0, "errorCode_1", "", errorMessage.toString(), ErrorLevel.Warning);
        						getOperationResult().addErrorInfo(info);
        						continue;
        					}
        					if(StringUtils.isEmpty(tradeReferenceNo)) {
        						tradeReferenceNo = refundResponse.getString("outNo");
        					}
        					updatePublishAndReturnBillInfo(bill, refundAmount, tradeReferenceNo);
        				}else if(ResponseEnum.TRADE_SUCCESS.getCode().equals(refundResponse.getString("bizCode"))) {
        					updatePublishAndReturnBillInfo(bill, refundAmount, tradeReferenceNo);
        				}else {
        						errorMessage.append(String.format(ResManager.loadKDString("第%1$s行退款失败, 原因:",
            						"TicketRecoveryRefundOp_2", "occ-ocgcm-opplugin", new Object[0]), i+1))
	            					.append(refundResponse.get("bizMsg"))
	            					.append(refundResponse.get("tunnelRespMsg"));
	            					ValidationErrorInfo info = new ValidationErrorInfo("", billId, i+1, 0, "errorCode_2", "", errorMessage.toString(), ErrorLevel.Warning);
	            					getOperationResult().addErrorInfo(info);
            					continue;
	            			}
					} else {
						errorMessage.append(String.format(ResManager.loadKDString("第%1$s行退款失败, 原因:",
								"TicketRecoveryRefundOp_6", "occ-ocgcm-opplugin", new Object[0]), i+1))
						.append(refundResult.getErrorMessage());
						ValidationErrorInfo info = new ValidationErrorInfo("", billId, i+1, 0, "errorCode_6", "", errorMessage.toString(), ErrorLevel.Warning);
						getOperationResult().addErrorInfo(info);
						continue;
					}
				} else {
					errorMessage.append(String.format(ResManager.loadKDString("第%1$s行退款失败, 线上支付当前仅支持微信支付或金蝶金融支付，且需勾选'适用线上支付'，请前往后台配置。",
		            		"TicketRecoveryRefundOp_3", "occ-ocgcm-opplugin", new Object[0]), i+1));
		            ValidationErrorInfo info = new ValidationErrorInfo("", billId, i+1, 0, "errorCode_3", "", errorMessage.toString(), ErrorLevel.Warning);
					getOperationResult().addErrorInfo(info);
					continue;
				}
				
				// 记录退款返回的支付信息
				PaymentFlowHelper.afterPayTicketSuccess(billId, refundAmount, outOrderNumber, tradeReferenceNo, storeId, payWay);
            }
        }
    }
    
    /**
     * Writes the refund results onto the bill and its publish bill. The caller invokes it only
     * after confirming the refund entries are not empty, so get(0) always has a row.
     */
    private void updatePublishAndReturnBillInfo(DynamicObject bill, BigDecimal refundAmount, String tradeReferenceNo) {
    	Date payTime = TimeServiceHelper.now();
    	// 设置退款单表头
		bill.set("salestatus", "S"); //退款
		bill.set("refundtime", payTime);//退款时间
		bill.set("refundor", UserServiceHelper.getCurrentUserId());//退款人
		bill.set("refundor_id", UserServiceHelper.getCurrentUserId());//退款人id
		// 添加实际退款金额
		bill.set("realretamount", refundAmount);
		// 更新第一行退款明细
		DynamicObjectCollection refundEntries = bill.getDynamicObjectCollection("ticrreturnentry");// 退款信息
		DynamicObject refundEntry = refundEntries.get(0);
		refundEntry.set("tradereference", tradeReferenceNo); //交易单号
		refundEntry.set("paytime", payTime); //交易时间
		refundEntry.set("retamount", refundAmount);//退款金额
		refundEntry.set("localcrypayamount", refundAmount);//退款金额
		// The refund is recorded in local currency, so the exchange rate is 1 and
		// localcrypayamount equals retamount.
		refundEntry.set("exchangerate", 1);//汇率
		// The recovery bill is saved before the publish bill is loaded, so a failure after this
		// point leaves the recovery bill already marked as refunded.
		SaveServiceHelper.update(bill);
		//更新发行单信息
		String publishBillNo = bill.getString("publishbillno");
		// The publish bill is looked up by a billno equal to this bill's publishbillno, with only
		// id and isrefund loaded; isrefund is then set to 1 and saved.
		QFilter qFilter = new QFilter("billno","=",publishBillNo);
		DynamicObject publishBill = BusinessDataServiceHelper.loadSingle("ocgcm_ticketspublish", "id,isrefund", qFilter.toArray());
		publishBill.set("isrefund", "1");
		SaveServiceHelper.update(publishBill);
    }
    
}
