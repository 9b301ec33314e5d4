/*
 * Hooks the file's operation into validation: when asked for validators, it adds the save
 * validator and then the welfare-base validator, in that order.
 */
package kd.sit.hcsi.opplugin.file;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AddValidatorsEventArgs;
import kd.sit.hcsi.opplugin.validator.file.SinsurFileSaveValidator;
import kd.sit.hcsi.opplugin.validator.file.SinsurFileSinSurBaseValidator;

/**
 * Operation plug-in of the social insurance file: registers its validators.
 */
public class SinsurFileOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new SinsurFileSaveValidator());
        e.addValidator(new SinsurFileSinSurBaseValidator());
    }
}
