// Stands in for the host platform: runs one operation of hcsi_sinsurfile, as JSON describes it, through SinsurFileOp.
package host;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.opplugin.file.SinsurFileOp;

public class RunOperation {
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            run(reader).forEach(out::println);
        }
    }

    /** Runs the operation and gives back the lines to print: each message, then each file without one. */
    public static List<String> run(Reader reader) {
        JsonObject input = JsonParser.parseReader(reader).getAsJsonObject();
        HRBaseServiceHelper.STORE.clear();
        input.getAsJsonObject("stored").entrySet().forEach(entity -> HRBaseServiceHelper.STORE.put(entity.getKey(), rows(entity.getValue())));
        List<ExtendedDataEntity> files = new ArrayList<>();
        rows(input.get("files")).forEach(file -> files.add(new ExtendedDataEntity(file)));
        Map<String, String> variables = new HashMap<>();
        if (input.has("variables")) {
            input.getAsJsonObject("variables").entrySet().forEach(variable -> variables.put(variable.getKey(), variable.getValue().getAsString()));
        }
        AddValidatorsEventArgs e = new AddValidatorsEventArgs();
        new SinsurFileOp().onAddValidators(e);
        List<String> lines = new ArrayList<>();
        Set<ExtendedDataEntity> reported = new HashSet<>();
        // Only the validators run and nothing is written back to STORE, whereas the platform's
        // save operation goes on to persist the entities that pass.
        for (AbstractValidator validator : e.getValidators()) {
            validator.initialize(files.toArray(new ExtendedDataEntity[0]), input.get("operation").getAsString(), new OperateOption(variables));
            validator.validate();
            for (Map.Entry<ExtendedDataEntity, String> message : validator.getMessages()) {
                reported.add(message.getKey());
                lines.add(message.getKey().getDataEntity().getString("number") + " " + message.getValue());
            }
        }
        files.stream().filter(file -> !reported.contains(file)).forEach(file -> lines.add(file.getDataEntity().getString("number") + " ok"));
        return lines;
    }

    private static List<DynamicObject> rows(JsonElement array) {
        List<DynamicObject> rows = new ArrayList<>();
        array.getAsJsonArray().forEach(row -> rows.add((DynamicObject) value(row)));
        return rows;
    }

    private static Object value(JsonElement element) {
        if (element.isJsonObject()) {
            DynamicObject object = new DynamicObject();
            element.getAsJsonObject().entrySet().forEach(property -> object.set(property.getKey(), value(property.getValue())));
            return object;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isNumber() ? (Object) primitive.getAsLong() : primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }
}
