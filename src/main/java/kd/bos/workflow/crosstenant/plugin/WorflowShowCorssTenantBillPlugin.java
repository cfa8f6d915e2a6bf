/*
 * Opens the business record behind a workflow item inside this form, in read-only view mode. On
 * new-data creation it reads the entity number, business key and optional form key from the custom
 * parameters. It looks up the entity's model type in form metadata to choose a base-data or bill
 * show parameter. It then fills that parameter with workflow viewing flags and app ids, and shows
 * it in the billspanel container of the current view.
 */
package kd.bos.workflow.crosstenant.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

public class WorflowShowCorssTenantBillPlugin extends AbstractWorkflowPlugin { 

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String entityNumber = (String)parameter.getCustomParam("entityNumber");
        String businessKey = (String)parameter.getCustomParam("businessKey");
        String formkey = (String)parameter.getCustomParam("formkey");
        // An explicit formkey wins: with formkey "x_form" and entityNumber "x_bill" the form
        // "x_form" is opened, while the metadata lookup below still uses the entity number.
        String formId = WfUtils.isNotEmpty(formkey) ? formkey : entityNumber;
        IFormView view = this.getView();
        BillShowParameter showParameter = null;
        QFilter q = new QFilter("number","=",entityNumber);
        QFilter[] filters = {q};
        // Only the modeltype field is read, through the cache, for the form metadata whose number
        // equals the entity number.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta","modeltype",filters);
        String modelType = dynamicObject.getString("modeltype");
        //基础资料（BaseFormModel）使用BaseShowParameter，其他使用BillShowParameter
        if("BaseFormModel".equals(modelType)) {
        	showParameter = new BaseShowParameter();
        }else {
        	showParameter = new BillShowParameter();
        }
        showParameter.setFormId(formId);
        showParameter.setPkId(businessKey);

        // 自定义参数
        Map<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("VIEWBILL", Boolean.TRUE);
        customParams.put("isIgnoreLicense", Boolean.TRUE);
        customParams.put("formkey", formId);
        customParams.put("SOURCE", "WF");
        //业务key
        customParams.put("businesskey", businessKey);
        customParams.put("SOURCE", "WF");
        customParams.put("SCENE", "AUDITFLOW");
        customParams.put("pcShow", Boolean.TRUE);
        customParams.put("formkey", formId);

        // 补充参数checkRightAppId.
        String appId = WfUtils.getAppIdForEntity(entityNumber);
        if (WfUtils.isNotEmptyString(appId)) {
            customParams.put("ServiceAppId", appId);
        }
        // A null appId also enters this branch, because comparing "bos" with null is false, so
        // checkRightAppId is then stored as null.
        if (!"bos".equalsIgnoreCase(appId)) {
            customParams.put("checkRightAppId", appId);
        }

        showParameter.setCustomParams(customParams);
        showParameter.addCustPlugin("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn");
        // Both the generic status and the bill status are set to VIEW, so the record opens
        // read-only whichever show parameter type was chosen above.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setBillStatus(BillOperationStatus.VIEW);

        // 设置为IN-CONTAINER打开
        showParameter.getOpenStyle().setTargetKey("billspanel");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setHasRight(false);

        view.showForm(showParameter);
        this.getView().sendFormAction(view);
    }


}
