package kd.bos.workflow.relservice.biz;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.relservice.biz.context.BusinessObjectQueryContext;

/**
 * Finds a business object (a bill) that may live outside this tenant.
 */
public interface BusinessObjectQuery {

    boolean exist(String entityNumber, Object businessKey, BusinessObjectQueryContext context);

    /** The bill with the listed fields (all fields when blank), or null when it can't be had. */
    DynamicObject findBusinessObject(String businessKey, String entityNumber, String fields, BusinessObjectQueryContext context);
}
