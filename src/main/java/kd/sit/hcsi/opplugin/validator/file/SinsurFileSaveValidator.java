/*
 * Checks social-insurance file entities before they are saved. When the operation key is "save",
 * it first confirms that a code rule exists. Every call then runs four checks in fixed order: the
 * theoretical payer against the actual payer, number duplicates against stored files,
 * person-plus-payer duplicates against stored files, and whether the payer's organisation and
 * country match the file's. The stored-data checks each read hcsi_sinsurfile or sitbs_welfarepayer
 * once for the whole batch through HRBaseServiceHelper, then match rows back to entities in
 * memory. Each failure is attached to its own entity, so a single entity can collect several
 * messages.
 */
package kd.sit.hcsi.opplugin.validator.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.common.constants.SinsurFileConstants;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.common.util.SITStringUtils;

public class SinsurFileSaveValidator extends AbstractValidator implements SinsurFileConstants {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty or null batch returns here, so no query runs and no message is added.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Only the "save" key checks the code rule; any other operation key that reaches this
        // validator still runs the four checks below.
        if (SITStringUtils.equals("save", this.getOperateKey())){
            //验证是否存在可用编码规则
            this.validateExistsCodeRule(dataEntities);
        }
        //验证理论参保单位
        validateWelfarePayer(dataEntities);
        //验证同一社保档案不能重复
        validateFileNumber(dataEntities);
        //验证同一人员+参保单位 不能重复
        validateEmployeeAndWelfarepayer(dataEntities);
        // 验证参保单位和档案的信息是否一致
        validateWelfarePayerOrgAndCountry(dataEntities);


    }

    /**
     * Reads every referenced payer in one "in" query and keeps the first row when ids repeat. It
     * then compares the payer's org.id with the file's org.id, and the payer's country.id with the
     * file's manageregion.id. The two comparisons are independent, so one entity can get both
     * fatal errors.
     */
    private void validateWelfarePayerOrgAndCountry(ExtendedDataEntity[] dataEntities) {
        // 获取参保单位id
        Set<Long> welfarepayerIds = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("welfarepayer.id")).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("sitbs_welfarepayer");
        // id, org.id, country.id
        DynamicObjectCollection welfarepayers = helper.queryOriginalCollection("id,org.id,country.id", new QFilter("id", "in", welfarepayerIds).toArray());
        Map<Long, DynamicObject> welfarepayerIdMap = welfarepayers.stream().collect(Collectors.toMap(welfarepayer -> welfarepayer.getLong("id"), welfarepayer -> welfarepayer, (oldVal, newVal) -> oldVal));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long welfarepayerId = dataEntity.getDataEntity().getLong("welfarepayer.id");
            DynamicObject welfarepayer = welfarepayerIdMap.get(welfarepayerId);
            long welOrgId = welfarepayer.getLong("org.id");
            long welCountryID = welfarepayer.getLong("country.id");
            long orgId = dataEntity.getDataEntity().getLong("org.id");
            long manageregionId = dataEntity.getDataEntity().getLong("manageregion.id");
            if (orgId != welOrgId) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("档案的社保公积金管理组织与实际参保单位的社保公积金管理组织不一致，请调整。", "SinsurFileSaveValidator_12", "sit-hcsi-opplugin"));
            }
            if (welCountryID != manageregionId) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("档案的社保管理属地与实际参保单位的国家/地区不一致，请调整。", "SinsurFileSaveValidator_13", "sit-hcsi-opplugin"));
            }
        }

    }

    private void validateExistsCodeRule(ExtendedDataEntity[] dataEntities) {
        String errorMsg = ResManager.loadKDString("人员社保档案无可用的编码规则，请检查“编码规则配置”。", "SinsurFileBsedValidator_27", "sit-hcsi-opplugin");
        // The rule is looked up with the first entity only as context, and the answer applies to
        // the whole batch.
        CodeRuleInfo codeRule = CodeRuleServiceHelper.getCodeRule(
                "hcsi_sinsurfile",
                dataEntities[0].getDataEntity(),
                null);
        // With no rule, every entity gets a non-fatal error message rather than the fatal kind the
        // other checks use.
        if (null == codeRule) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                //不存在编码规则时，判断当前操作为保存操作时，提示编码规则不存在
                this.addErrorMessage(dataEntity, errorMsg);
            }
        }
    }

    /**
     * An escrow staff file needs a theoretical payer (id 0 means not filled) that differs from its
     * actual payer; any other file's theoretical payer must equal its actual payer.
     */
    private void validateWelfarePayer(ExtendedDataEntity[] dataEntities) {
        String msg = ResManager.loadKDString("代管员工必须填写“理论参保单位”。", "SinsurFileSaveValidator_9", "sit-hcsi-opplugin");
        String msgNotEqual = ResManager.loadKDString("代管员工的理论参保单位不能等于实际参保单位。", "SinsurFileSaveValidator_10", "sit-hcsi-opplugin");
        String msgEqual = ResManager.loadKDString("非代管员工的理论参保单位应等于实际参保单位。", "SinsurFileSaveValidator_11", "sit-hcsi-opplugin");
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity extendedDataEntity = dataEntities[i];
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if (dataEntity.getBoolean("isescrowstaff")) {
                long welfarepayertheoryId = dataEntity.getLong("welfarepayertheory.id");
                if (welfarepayertheoryId == 0) {
                    this.addFatalErrorMessage(extendedDataEntity, msg);
                } else if (welfarepayertheoryId == dataEntity.getLong("welfarepayer.id")) {
                    this.addFatalErrorMessage(extendedDataEntity, msgNotEqual);
                }
            } else if (dataEntity.getLong("welfarepayertheory.id") != dataEntity.getLong("welfarepayer.id")) {
                this.addFatalErrorMessage(extendedDataEntity, msgEqual);
            }
        }
    }

    /**
     * Builds number→boid from stored files that match the batch's numbers and are not in status E.
     * An entity fails only if the stored boid differs from its own. For example, entity F001/boid
     * 100 against stored F001/boid 200 is an error, while stored F001/boid 100 is the same file
     * being saved again and passes.
     */
    private void validateFileNumber(ExtendedDataEntity[] dataEntities) {
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        HRBaseServiceHelper sinsurFileOrm = new HRBaseServiceHelper("hcsi_sinsurfile");
        List<String> fileNumbers = new ArrayList<>(dataEntities.length);
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity extendedDataEntity = dataEntities[i];
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String fileNumber = dataEntity.getString("number");
            // Blank numbers never enter the filter, so no stored row can match them and such
            // entities are never flagged here.
            if (SITStringUtils.isNotEmpty(fileNumber)) {
                fileNumbers.add(fileNumber);
            }
        }

        QFilter fileNumberFilter = new QFilter("number", "in", fileNumbers);
        QFilter statusFilter = new QFilter("status", "!=", "E");
        // The history helper's current-record condition is added to the number filter before the
        // query.
        BaseDataHisHelper.addHisCurrFilter(fileNumberFilter);
        DynamicObject[] queryResult = sinsurFileOrm.query("boid,number", new QFilter[]{fileNumberFilter, statusFilter});
        if (queryResult == null || queryResult.length == 0) {
            return;
        }
        // If two stored rows share a number, the later row's boid replaces the earlier one.
        Map<String, Long> existKeys = new HashMap<>(queryResult.length);
        for (int i = 0; i < queryResult.length; i++) {
            DynamicObject dynamicObject = queryResult[i];
            existKeys.put(dynamicObject.getString("number"), dynamicObject.getLong("boid"));
        }
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity extendedDataEntity = dataEntities[i];
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String key = dataEntity.getString("number");
            Long fileBoId = dataEntity.getLong("boid");
            Long dbFileBoId = existKeys.get(key);
            // A stored boid of 0 is also treated as no conflict.
            if (dbFileBoId == null || dbFileBoId == 0L || dbFileBoId.compareTo(fileBoId) == 0) {
                continue;
            }
            this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("【{0}】已存在，不允许重复创建。", "SinsurFileSaveValidator_1", "sit-hcsi-opplugin", key));
        }

    }

    /**
     * Same pattern as the number check, but keyed on "personId_payerId" among stored files that
     * are enabled and not in status E.
     */
    private void validateEmployeeAndWelfarepayer(ExtendedDataEntity[] dataEntities) {
        String isimport = getOption().getVariableValue("isimport", "");
        // Only the option value "1" counts as import, and import selects the message that tells
        // the user to put the file number in the import template.
        boolean isImport = SITStringUtils.equals(isimport,"1");
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        HRBaseServiceHelper sinsurFileOrm = new HRBaseServiceHelper("hcsi_sinsurfile");
        List<Long> personIds = new ArrayList<>(dataEntities.length);
        List<Long> welfarePayerIds = new ArrayList<>(dataEntities.length);
        for(ExtendedDataEntity extendedDataEntity : dataEntities){
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            personIds.add(dataEntity.getLong("person.id"));
            welfarePayerIds.add(dataEntity.getLong("welfarepayer.id"));
        }
        // Person and payer are filtered as two separate "in" lists, so a stored row can pair one
        // entity's person with another entity's payer. Because the key combines both ids, such a
        // row matches only an entity holding exactly that pair. For example, entities (P1,W1) and
        // (P2,W2) can fetch a stored (P1,W2), whose key "P1_W2" matches neither entity.
        QFilter employeeFilter = new QFilter("person.id", "in", personIds);
        QFilter welfarepayerFilter = new QFilter("welfarepayer", "in", welfarePayerIds);
        QFilter statusFilter = new QFilter("status", "!=", "E");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        BaseDataHisHelper.addHisCurrFilter(employeeFilter);
        DynamicObject[] queryResult = sinsurFileOrm.query("boid,person,welfarepayer,welfarepayer.name", new QFilter[]{employeeFilter, welfarepayerFilter, enableFilter, statusFilter});
        if (queryResult == null || queryResult.length == 0) {
            return;
        }
        Map<String,Long> existKeys = new HashMap<>(queryResult.length);
        for(DynamicObject dynamicObject : queryResult){
            String key = dynamicObject.getString("person.id")+"_"+dynamicObject.getString("welfarepayer.id");
            existKeys.put(key,dynamicObject.getLong("boid"));
        }
        for(ExtendedDataEntity extendedDataEntity : dataEntities){
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String key = dataEntity.getString("person.id")+"_"+dataEntity.getString("welfarepayer.id");
            Long fileBoId = dataEntity.getLong("boid");
            Long dbFileBoId = existKeys.get(key);
            // An entity matching its own stored boid is being updated, not duplicated, so it
            // passes.
            if(dbFileBoId == null || dbFileBoId == 0L || dbFileBoId.compareTo(fileBoId) == 0){
                continue;
            }
            if(isImport){
                this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("人员【{0}】在参保单位【{1}】已存在社保档案，不允许重复创建，若需要更新该档案，请在导入模板中填入档案编号。","SinsurFileSaveValidator_2", "sit-hcsi-opplugin", dataEntity.getString("employee.empnumber"), dataEntity.getString("welfarepayer.name")));
            }else{
                this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("人员【{0}】在参保单位【{1}】已存在社保档案，不允许重复创建。", "SinsurFileSaveValidator_14", "sit-hcsi-opplugin", dataEntity.getString("employee.empnumber"), dataEntity.getString("welfarepayer.name")));
            }

        }
    }
}
