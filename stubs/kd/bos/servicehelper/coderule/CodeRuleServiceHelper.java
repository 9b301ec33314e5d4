// Stands in for the host platform's code rule service: a rule exists when the store holds a bos_coderule row for the entity.
package kd.bos.servicehelper.coderule;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CodeRuleServiceHelper {
    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject dataEntity, String orgId) {
        DynamicObject[] rules = new HRBaseServiceHelper("bos_coderule").query("id", new QFilter("bizobject", "=", entityNumber).toArray());
        return rules.length == 0 ? null : new CodeRuleInfo();
    }
}
