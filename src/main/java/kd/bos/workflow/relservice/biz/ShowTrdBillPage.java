package kd.bos.workflow.relservice.biz;

import kd.bos.workflow.relservice.biz.context.BusinessObjectQueryContext;

/**
 * Builds the address of the page that shows a bill of another data source.
 */
public interface ShowTrdBillPage {

    String buildTrdBillShowPageURL(String businessKey, String entityNumber, BusinessObjectQueryContext context);
}
