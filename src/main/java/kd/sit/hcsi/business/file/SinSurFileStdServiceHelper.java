/*
 * Finds, for each incoming social insurance file, a stored file of the same person that overlaps
 * it in time and insures a shared welfare type. validateWelfareTypeInsuredFile runs two queries:
 * one for the person's enabled, non-E files narrowed by BaseDataHisHelper.addHisCurrFilter, and
 * one for the welfare-base rows of both sides. It then pairs the files in memory, and isOverlap
 * compares their periods through getBsled.
 */
package kd.sit.hcsi.business.file;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;

/**
 * Services of the social insurance file.
 */
public class SinSurFileStdServiceHelper {
    /**
     * For each file, finds a stored current file of the same person that insures one of its welfare
     * types over an overlapping period. Keyed by the file's boid; files without conflict are absent.
     */
    public static Map<Long, Map<String, DynamicObject>> validateWelfareTypeInsuredFile(List<DynamicObject> sinSurFileDys) {
        Map<Long, Map<String, DynamicObject>> errorSinSurFiles = new HashMap<>(sinSurFileDys.size());
        // Returning early skips both queries, so an empty list never reaches the "in" filters.
        if (sinSurFileDys.isEmpty()) {
            return errorSinSurFiles;
        }
        List<Long> personIds = sinSurFileDys.stream().map(sinSurFileDy -> sinSurFileDy.getLong("person.id")).collect(Collectors.toList());
        QFilter personFilter = new QFilter("person.id", "in", personIds);
        BaseDataHisHelper.addHisCurrFilter(personFilter);
        DynamicObject[] otherFiles = new HRBaseServiceHelper("hcsi_sinsurfile").query("boid,number,person,bsed,bsled",
                new QFilter[]{personFilter, new QFilter("enable", "=", "1"), new QFilter("status", "!=", "E")});
        // Incoming and stored boids go into one set, so a single query fetches the welfare-base
        // rows of both sides; base rows point at a file by its boid.
        Set<Long> boids = Stream.concat(sinSurFileDys.stream(), Arrays.stream(otherFiles)).map(file -> file.getLong("boid")).collect(Collectors.toSet());
        DynamicObject[] sinSurBases = new HRBaseServiceHelper("hcsi_sinsurbase").query("sinsurfile,welfaretype,welfaretype.name", new QFilter("sinsurfile.id", "in", boids).toArray());
        Map<Long, List<DynamicObject>> fileSinSurBases = Arrays.stream(sinSurBases).collect(Collectors.groupingBy(sinSurBase -> sinSurBase.getLong("sinsurfile.id")));
        for (DynamicObject sinSurFileDy : sinSurFileDys) {
            long boid = sinSurFileDy.getLong("boid");
            Set<Long> welfareTypeIds = fileSinSurBases.getOrDefault(boid, Collections.emptyList()).stream()
                    .map(sinSurBase -> sinSurBase.getLong("welfaretype.id")).collect(Collectors.toSet());
            for (DynamicObject otherFile : otherFiles) {
                // A stored row with the incoming file's own boid is skipped, so editing a file
                // never conflicts with its stored version. Example: an incoming file from
                // 2026-03-01 with no end and a stored one from 2026-01-01 to 2026-02-28 do not
                // overlap, since 2026-03-01 is after 2026-02-28.
                if (otherFile.getLong("person.id") != sinSurFileDy.getLong("person.id") || otherFile.getLong("boid") == boid || !isOverlap(sinSurFileDy, otherFile)) {
                    continue;
                }
                // An incoming file without base rows has an empty type set, so nothing matches and
                // it is never reported.
                Optional<DynamicObject> sinSurBase = fileSinSurBases.getOrDefault(otherFile.getLong("boid"), Collections.emptyList()).stream()
                        .filter(otherSinSurBase -> welfareTypeIds.contains(otherSinSurBase.getLong("welfaretype.id"))).findFirst();
                if (sinSurBase.isPresent()) {
                    Map<String, DynamicObject> errorSinSurFile = new HashMap<>(2);
                    errorSinSurFile.put("hcsi_sinsurbase", sinSurBase.get());
                    errorSinSurFile.put("hcsi_sinsurfile", otherFile);
                    errorSinSurFiles.put(boid, errorSinSurFile);
                    // Only the first conflicting stored file is kept; a later incoming file with
                    // the same boid replaces the earlier entry.
                    break;
                }
            }
        }
        return errorSinSurFiles;
    }

    /**
     * The end date shown for an open-ended file.
     */
    public static Date generateBsledDate() {
        return BaseDataHisHelper.getMaxBsled();
    }

    // Periods [bsed, bsled] overlap, ends inclusive; an empty bsled is open-ended.
    private static boolean isOverlap(DynamicObject sinSurFileDy, DynamicObject otherFile) {
        return !sinSurFileDy.getDate("bsed").after(getBsled(otherFile)) && !otherFile.getDate("bsed").after(getBsled(sinSurFileDy));
    }

    private static Date getBsled(DynamicObject sinSurFileDy) {
        Date bsled = sinSurFileDy.getDate("bsled");
        // A null end becomes the maximum end date, so an open-ended file overlaps every later
        // start.
        return bsled == null ? generateBsledDate() : bsled;
    }
}
