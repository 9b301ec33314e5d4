/*
 * Rejects files that insure the same welfare type over overlapping periods as another file.
 * SinSurFileStdServiceHelper.validateWelfareTypeInsuredFile takes the list of file objects and
 * returns conflicts keyed by boid. Each conflicting entity then gets an error giving its period,
 * the welfare type and the number of the other file. Files in status C under the audit operation
 * are left out of both the check and the reporting.
 */
package kd.sit.hcsi.opplugin.validator.file;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;

/**
 * 校验同一险种在相同时间段内只能在一份档案中参保
 */
public class SinsurFileSinSurBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
        List<DynamicObject> sinSurFileDys = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        String operateKey = this.getOperateKey();
        // For this operation key, bsled is written onto the entities themselves before the check,
        // so the conflict test and the message both use the maximum end date.
        if (HRStringUtils.equals("do_changesinsurstatusconfirm", operateKey)) {
            for (DynamicObject sinSurFileDy : sinSurFileDys) {
                sinSurFileDy.set("bsled", BaseDataHisHelper.getMaxBsled());
            }
        }

        // Removal only affects the new list, so dataEntities keeps every entity; the loop below
        // repeats the same test to skip the removed ones.
        sinSurFileDys.removeIf(this::isAuditOpAndAuditStatus);

        Map<Long, Map<String, DynamicObject>> errorSinSurFiles = SinSurFileStdServiceHelper.validateWelfareTypeInsuredFile(sinSurFileDys);

        if (errorSinSurFiles == null) {
            return;
        }

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject sinSurFile = dataEntity.getDataEntity();
            if (!isAuditOpAndAuditStatus(sinSurFile)) {
                // The inner map holds the conflicting records under the keys "hcsi_sinsurbase"
                // (welfare type) and "hcsi_sinsurfile" (file number).
                Map<String, DynamicObject> errorSinSurFile = errorSinSurFiles.get(sinSurFile.getLong("boid"));
                if (errorSinSurFile != null) {
                    Date bsled = sinSurFile.getDate("bsled");
                    // A missing end date is filled in here for the message only and is not written
                    // back to the entity.
                    if (bsled == null) {
                        bsled = SinSurFileStdServiceHelper.generateBsledDate();
                    }

                    String bsedStr = HRInteDateTimeUtil.formatDate("hcsi_sinsurfile", "bsed", sinSurFile.getDate("bsed"));
                    String bsledStr = HRInteDateTimeUtil.formatDate("hcsi_sinsurfile", "bsled", bsled);
                    this.addErrorMessage(dataEntity,
                        MessageFormat.format(ResManager.loadKDString("该人员在{0}~{1}时间段内，{2}在档案{3}中已参保，同一险种在相同时间段内只能在一份正常缴纳的档案中参保，请调整后再试。", "SinsurFileSinSurBaseValidator_0", "sit-hcsi-opplugin"),
                            bsedStr, bsledStr, errorSinSurFile.get("hcsi_sinsurbase").getString("welfaretype.name"), errorSinSurFile.get("hcsi_sinsurfile").getString("number")));
                }
            }
        }

    }

    private boolean isAuditOpAndAuditStatus(DynamicObject sinSurFileDy) {
        // Depends on the current operation key, so the same file passes this test under any
        // operation other than audit.
        return "audit".equals(this.getOperateKey()) && "C".equals(sinSurFileDy.getString("status"));
    }
}
