/*
 * Drives SinsurFileOp through RunOperation. Each test builds JSON with stored rows and incoming
 * files, runs one operation and compares the printed lines: each message in order, then "ok" for
 * each file without one. Every incoming file starts from FILE, whose person 7, payer 9, org 1,
 * region 86 and start 2026-03-01 match the welfare payer that run always stores, unless a test
 * overrides them.
 */
package kd.sit.hcsi.opplugin.file;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import host.RunOperation;

class SinsurFileOpTest {
    /**
     * A stored code-rule row for the entity; stored strings must end in a comma because run
     * appends the welfare payer after them.
     */
    private static final String RULE = "bos_coderule:[{bizobject:hcsi_sinsurfile}],";
    /**
     * Left without its closing brace so run can append each file's own fields; a repeated key such
     * as number replaces FILE's value, as the expected numbers show.
     */
    private static final String FILE = "{boid:100,number:SF-2,status:A,person:{id:7},employee:{empnumber:E007},welfarepayer:{id:9,name:'Payer A'},"
            + "welfarepayertheory:{id:9},org:{id:1},manageregion:{id:86},bsed:'2026-03-01'";

    // Runs an operation on files made of FILE with each one's own fields after it.
    private static List<String> run(String head, String stored, String... files) {
        // Keys and strings go unquoted, which Gson's parseReader accepts because it parses
        // leniently.
        return RunOperation.run(new StringReader("{" + head + ",stored:{" + stored + "sitbs_welfarepayer:[{id:9,org:{id:1},country:{id:86}}]},files:["
                + Stream.of(files).map(file -> FILE + file + "}").collect(Collectors.joining(",")) + "]}"));
    }

    @Test
    void codeRuleIsRequiredOnSaveOnly() {
        // With no stored rule, save reports an error while submit passes, so the code-rule check
        // runs on save only.
        assertEquals(asList("SF-2 Error 人员社保档案无可用的编码规则，请检查“编码规则配置”。"), run("operation:save", "", ""));
        assertEquals(asList("SF-2 ok"), run("operation:submit", "", ""));
    }

    @Test
    void theoreticalPayerDiffersOnlyForEscrowStaff() {
        // A is escrow staff with theoretical payer id 0, treated as missing; B keeps payer 9 on
        // both sides; D is not escrow but has payer 8; only C, escrow with 8, passes.
        assertEquals(asList("A FatalError 代管员工必须填写“理论参保单位”。", "B FatalError 代管员工的理论参保单位不能等于实际参保单位。",
                "D FatalError 非代管员工的理论参保单位应等于实际参保单位。", "C ok"),
                run("operation:save", RULE, ",number:A,isescrowstaff:true,welfarepayertheory:{id:0}", ",number:B,isescrowstaff:true",
                        ",number:C,isescrowstaff:true,welfarepayertheory:{id:8}", ",number:D,welfarepayertheory:{id:8}"));
    }

    @Test
    void fileNumberBelongsToOneCurrentFile() {
        // Row 201 is current but has status E and row 202 is not current, so only SF-2 is taken.
        String stored = RULE + "hcsi_sinsurfile:[{boid:200,number:SF-2,iscurrentversion:'1'},{boid:201,number:SF-3,iscurrentversion:'1',status:E},{boid:202,number:SF-3}],";
        assertEquals(asList("SF-2 FatalError 【SF-2】已存在，不允许重复创建。", "SF-3 ok"), run("operation:save", stored, "", ",number:SF-3"));
        // Boid 200 makes the file the stored SF-2 itself, so its number is accepted.
        assertEquals(asList("SF-2 ok"), run("operation:save", stored, ",boid:200"));
    }

    @Test
    void personHasOneFilePerWelfarePayer() {
        String stored = RULE + "hcsi_sinsurfile:[{boid:200,number:SF-1,enable:'1',iscurrentversion:'1',person:{id:7},welfarepayer:{id:9},bsed:'2026-01-01'}],";
        assertEquals(asList("SF-2 FatalError 人员【E007】在参保单位【Payer A】已存在社保档案，不允许重复创建。"), run("operation:save", stored, ""));
        // The import variable adds the hint about filling in the file number.
        assertEquals(asList("SF-2 FatalError 人员【E007】在参保单位【Payer A】已存在社保档案，不允许重复创建，若需要更新该档案，请在导入模板中填入档案编号。"),
                run("operation:save,variables:{isimport:'1'}", stored, ""));
    }

    @Test
    void orgAndManageRegionFollowTheWelfarePayer() {
        // Both mismatches are reported for one file, organisation first.
        assertEquals(asList("SF-2 FatalError 档案的社保公积金管理组织与实际参保单位的社保公积金管理组织不一致，请调整。", "SF-2 FatalError 档案的社保管理属地与实际参保单位的国家/地区不一致，请调整。"),
                run("operation:save", RULE, ",org:{id:2},manageregion:{id:87}"));
    }

    @Test
    void welfareTypeIsInsuredInOneFilePerPeriod() {
        // The %s lets each case give the stored file an end date. The stored payer 8 differs from
        // 9, so the one-file-per-payer check stays quiet, and both files insure welfare type 1.
        String stored = RULE + "hcsi_sinsurfile:[{boid:200,number:SF-1,enable:'1',iscurrentversion:'1',person:{id:7},welfarepayer:{id:8},bsed:'2026-01-01'%s}],"
                + "hcsi_sinsurbase:[{sinsurfile:{id:200},welfaretype:{id:1,name:Pension}},{sinsurfile:{id:100},welfaretype:{id:1}}],";
        String open = String.format(stored, "");
        // The period in the message runs from the incoming start to the open end 9999-12-31.
        String error = "SF-2 Error 该人员在%s~9999-12-31时间段内，Pension在档案SF-1中已参保";
        assertTrue(run("operation:save", open, "").get(0).startsWith(String.format(error, "2026-03-01")));
        // The stored file ends 2026-02-28, the day before the incoming start, so there is no
        // overlap.
        assertEquals(asList("SF-2 ok"), run("operation:save", String.format(stored, ",bsled:'2026-02-28'"), ""));
        // Boid 200 is the stored file itself, and boid 101 has no base rows, so neither conflicts.
        assertEquals(asList("SF-2 ok", "SF-2 ok"), run("operation:save", open, ",boid:200", ",boid:101"));
        assertEquals(asList("SF-2 ok"), run("operation:audit", open, ",status:C"));
        String earlier = ",bsed:'2025-01-01',bsled:'2025-06-30'";
        assertEquals(asList("SF-2 ok"), run("operation:save", open, earlier));
        // Under save the earlier period is not reported, while do_changesinsurstatusconfirm
        // reports it with its own start, 2025-01-01.
        assertTrue(run("operation:do_changesinsurstatusconfirm", open, earlier).get(0).startsWith(String.format(error, "2025-01-01")));
    }
}
