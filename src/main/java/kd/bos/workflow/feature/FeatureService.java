package kd.bos.workflow.feature;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

/**
 * Builds the pages the "workflow approval" operation opens. Without a close callback, each page
 * gets its default one.
 */
public interface FeatureService {

    FormShowParameter getWfBillApprovalPageParameter(Map<String, String> variables, Long taskId, CloseCallBack closeCallBack);

    FormShowParameter getWfBillBatchApprovalPageParameter(Map<String, String> variables, String taskIds, CloseCallBack closeCallBack);
}
