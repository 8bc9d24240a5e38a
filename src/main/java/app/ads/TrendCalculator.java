/*
 * Turns logged entries for a time range into counts, compares two ranges and derives health
 * warnings. countEntries reads the entries between two timestamps and returns a map of counts
 * keyed by strings: "items" for the total, plus colour, quantity and type values and the flags
 * "blood", "pain", "urgent" and "false-urge". buildDeltas takes two such maps, previous then
 * current, and returns formatted percentage strings per category; buildWarnings takes one map and
 * returns a list of warning maps. The methods share only these key strings and the
 * BRISTOL_TYPE_NAMES and COLOUR_NAMES constants, so a key renamed in one place must be renamed in
 * the others.
 */
package app.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.helpers.AppUtils;
import app.model.BloodRequest;
import data.db.AppDatabase;

import static app.helpers.AppConstants.BRISTOL_TYPE_NAMES;
import static app.helpers.AppConstants.COLOUR_NAMES;
import static app.helpers.IntegerUtils.orZero;

public class TrendCalculator {

    /**
     * Built during class initialization while the constructor's check still sees null; any later
     * construction throws, so getInstance returns this one object.
     */
    private static final TrendCalculator instance = new TrendCalculator();

    // Private constructor to prevent instantiation.
    private TrendCalculator() {
        // Prevent instantiation via reflection.
        if (instance != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    // Public method to return the singleton instance.
    public static TrendCalculator getInstance() {
        return instance;
    }


    // calculate percent change from one quantity to another.
  public String percentChange(float previous, float current) {
        // A previous value of 0 or below returns "n/a" rather than dividing by zero, so a category
        // absent in the earlier period never gets a relative change.
        if (previous > 0) {
            // Relative change times 100, passed to AppUtils.formatDecimal with one decimal place
            // and then suffixed with "%". Example: previous 20, current 25 gives (5 / 20) × 100 =
            // 25.
            return AppUtils.formatDecimal((((current - previous) / previous) * 100f) , 1, true) + "%";
        } else {
            return "n/a";
        }
    }


    // calculate the percent a part is of the whole.
    public float percentOf(int part, int whole) {
        // A whole of 0 returns 0 instead of dividing by zero, so an empty period shows 0 for every
        // category. Example: part 3 of whole 12 gives 3 / 12 × 100 = 25.0.
        if (whole > 0) {
            return ((float) part / whole) * 100f;
        } else {
            return 0;
        }
    }


    // Calculates metrics between two different timeframes.
    public HashMap buildDeltas(HashMap prevMap, HashMap curMap)
    {
        // final array
        HashMap deltasMap = new HashMap();

        // find all the counts we are interested in
        int bloodCur = orZero( (Integer) curMap.get("blood") );
        // Each value must be an Integer or absent, because the cast throws ClassCastException for
        // any other type; every count goes through orZero before use.
        int painCur = orZero( (Integer) curMap.get("pain") );
        int urgentCur = orZero( (Integer) curMap.get("urgent") );
        // amountCur and amountPrev, from "items", are the denominators of every percentage below,
        // so the base includes no-bowel-movement entries too.
        int amountCur = orZero( (Integer) curMap.get("items") );
        int bloodPrev = orZero( (Integer) prevMap.get("blood") );
        int painPrev = orZero( (Integer) prevMap.get("pain") );
        int urgentPrev = orZero( (Integer) prevMap.get("urgent") );
        int amountPrev = orZero( (Integer) prevMap.get("items") );
        // countEntries files urgent no-bowel-movement entries under "false-urge", so this count
        // holds only the non-urgent ones.
        int noBMCur = orZero( (Integer) curMap.get("No Bowel Movement") );
        int noBMPrev = orZero( (Integer) prevMap.get("No Bowel Movement") );
        // BRISTOL_TYPE_NAMES[0] through [6] are read in order as type1 to type7; the same indexes
        // are read from prevMap below.
        int type1Cur = orZero( (Integer) curMap.get(BRISTOL_TYPE_NAMES[0]) );
        int type2Cur = orZero( (Integer) curMap.get(BRISTOL_TYPE_NAMES[1]) );
        int type3Cur = orZero( (Integer) curMap.get(BRISTOL_TYPE_NAMES[2]) );
        int type4Cur = orZero( (Integer) curMap.get(BRISTOL_TYPE_NAMES[3]) );
        int type5Cur = orZero( (Integer) curMap.get(BRISTOL_TYPE_NAMES[4]) );
        int type6Cur = orZero( (Integer) curMap.get(BRISTOL_TYPE_NAMES[5]) );
        int type7Cur = orZero( (Integer) curMap.get(BRISTOL_TYPE_NAMES[6]) );
        // COLOUR_NAMES[11] is the same key buildWarnings checks, so both places must use the same
        // index.
        int blackCur = orZero( (Integer) curMap.get(COLOUR_NAMES[11]));

        int type1Prev = orZero( (Integer) prevMap.get(BRISTOL_TYPE_NAMES[0]) );
        int type2Prev = orZero( (Integer) prevMap.get(BRISTOL_TYPE_NAMES[1]) );
        int type3Prev = orZero( (Integer) prevMap.get(BRISTOL_TYPE_NAMES[2]) );
        int type4Prev = orZero( (Integer) prevMap.get(BRISTOL_TYPE_NAMES[3]) );
        int type5Prev = orZero( (Integer) prevMap.get(BRISTOL_TYPE_NAMES[4]) );
        int type6Prev = orZero( (Integer) prevMap.get(BRISTOL_TYPE_NAMES[5]) );
        int type7Prev = orZero( (Integer) prevMap.get(BRISTOL_TYPE_NAMES[6]) );
        int blackPrev = orZero( (Integer) prevMap.get(COLOUR_NAMES[11]));

        // summarize some more categories over broader topics
        int constipationCur = type1Cur + type2Cur;
        // Normal groups BRISTOL_TYPE_NAMES[2] through [4]. buildWarnings counts [4] with the loose
        // group instead, so the two groupings differ and changing one leaves the other as it is.
        int normalCur = type3Cur + type4Cur + type5Cur;
        // Diarrhea covers [5] and [6], so with constipation ([0], [1]) and normal ([2] to [4])
        // every type falls in exactly one group.
        int diarrheaCur = type6Cur + type7Cur;
        // Same groupings for the previous period, so group percentages compare like with like.
        int constipationPrev = type1Prev + type2Prev;
        int normalPrev = type3Prev + type4Prev + type5Prev;
        int diarrheaPrev = type6Prev + type7Prev;

    // Each category writes four keys: the relative change of its two percentages, the current and
    // previous percentages, and their difference in percentage points. Example: 2 of 10 entries
    // with pain before and 3 of 10 now give prevpain 20.0, pain 30.0, paindelta 10.0 and
    // paindeltadiff 50%.
    float painPercentCurrent = percentOf(painCur, amountCur) ;
        float painPercentPrevious = percentOf(painPrev, amountPrev) ;
        deltasMap.put("paindeltadiff", percentChange(painPercentPrevious, painPercentCurrent));
        deltasMap.put("pain", AppUtils.formatDecimal(painPercentCurrent, 1, false    ));
        deltasMap.put("prevpain", AppUtils.formatDecimal(painPercentPrevious, 1, false    ));
        // Differences are formatted with formatDecimal's flag set to true, plain percentages with
        // false; every category below keeps that split.
        deltasMap.put("paindelta", AppUtils.formatDecimal((painPercentCurrent - painPercentPrevious), 1, true    ));


        float bloodPercentCurrent = percentOf(bloodCur, amountCur) ;
        float bloodPercentPrevious = percentOf(bloodPrev, amountPrev) ;
        // Blood uses the "bc" key prefix rather than "blood"; readers of the result must use these
        // exact names.
        deltasMap.put("bcdeltadiff", percentChange(bloodPercentPrevious, bloodPercentCurrent));
        deltasMap.put("bc", AppUtils.formatDecimal(bloodPercentCurrent, 1, false    ));
        deltasMap.put("prevbc", AppUtils.formatDecimal(bloodPercentPrevious, 1, false  ));
        deltasMap.put("bcdelta", AppUtils.formatDecimal((bloodPercentCurrent - bloodPercentPrevious), 1, true    ));

        float urgentPercentCurrent = percentOf(urgentCur, amountCur) ;
        float urgentPercentPrevious = percentOf(urgentPrev, amountPrev) ;
        // Urgency uses the "urg" prefix.
        deltasMap.put("urgdeltadiff", percentChange(urgentPercentPrevious, urgentPercentCurrent));
      deltasMap.put("urg", AppUtils.formatDecimal(urgentPercentCurrent, 1, false    ));
       deltasMap.put("prevurg", AppUtils.formatDecimal(urgentPercentPrevious, 1, false    ));
        deltasMap.put("urgdelta", AppUtils.formatDecimal((urgentPercentCurrent - urgentPercentPrevious), 1, true    ));

      float noBMPercentCurrent= percentOf(noBMCur, amountCur) ;
        float noBMPercentPrevious = percentOf(noBMPrev, amountPrev) ;
        // The no-bowel-movement share excludes false urges, which countEntries counts under a
        // separate key.
        deltasMap.put("nobmdeltadiff", percentChange(noBMPercentPrevious, noBMPercentCurrent));
       deltasMap.put("nobm", AppUtils.formatDecimal(noBMPercentCurrent, 1, false    ));
       deltasMap.put("prevnobm", AppUtils.formatDecimal(noBMPercentPrevious, 1, false    ));
        deltasMap.put("nobmdelta", AppUtils.formatDecimal((noBMPercentCurrent - noBMPercentPrevious), 1, true    ));

      float type1PercentCurrent= percentOf(type1Cur, amountCur) ;
        float type1PercentPrevious = percentOf(type1Prev, amountPrev) ;
      // type1 to type7 use lowercase keys such as "type1deltadiff" and "prevtype1".
      deltasMap.put("type1deltadiff", percentChange(type1PercentPrevious, type1PercentCurrent));
        deltasMap.put("type1", AppUtils.formatDecimal(type1PercentCurrent, 1, false    ));
        deltasMap.put("prevtype1", AppUtils.formatDecimal(type1PercentPrevious, 1, false    ));
        deltasMap.put("type1delta", AppUtils.formatDecimal((type1PercentCurrent - type1PercentPrevious), 1, true    ));

      float type2PercentCurrent= percentOf(type2Cur, amountCur) ;
        float type2PercentPrevious = percentOf(type2Prev, amountPrev) ;
      deltasMap.put("type2deltadiff", percentChange(type2PercentPrevious, type2PercentCurrent));
        deltasMap.put("type2", AppUtils.formatDecimal(type2PercentCurrent, 1, false    ));
        deltasMap.put("prevtype2", AppUtils.formatDecimal(type2PercentPrevious, 1, false    ));
        deltasMap.put("type2delta", AppUtils.formatDecimal((type2PercentCurrent - type2PercentPrevious), 1, true    ));

      float type3PercentCurrent= percentOf(type3Cur, amountCur) ;
        float type3PercentPrevious = percentOf(type3Prev, amountPrev) ;
      deltasMap.put("type3deltadiff", percentChange(type3PercentPrevious, type3PercentCurrent));
        deltasMap.put("type3", AppUtils.formatDecimal(type3PercentCurrent, 1, false    ));
        deltasMap.put("prevtype3", AppUtils.formatDecimal(type3PercentPrevious, 1, false    ));
        deltasMap.put("type3delta", AppUtils.formatDecimal((type3PercentCurrent - type3PercentPrevious), 1, true    ));

      float type4PercentCurrent= percentOf(type4Cur, amountCur) ;
        float type4PercentPrevious = percentOf(type4Prev, amountPrev) ;
      deltasMap.put("type4deltadiff", percentChange(type4PercentPrevious, type4PercentCurrent));
        deltasMap.put("type4", AppUtils.formatDecimal(type4PercentCurrent, 1, false    ));
        deltasMap.put("prevtype4", AppUtils.formatDecimal(type4PercentPrevious, 1, false    ));
        deltasMap.put("type4delta", AppUtils.formatDecimal((type4PercentCurrent - type4PercentPrevious), 1, true    ));

      float type5PercentCurrent= percentOf(type5Cur, amountCur) ;
        float type5PercentPrevious = percentOf(type5Prev, amountPrev) ;
      deltasMap.put("type5deltadiff", percentChange(type5PercentPrevious, type5PercentCurrent));
        deltasMap.put("type5", AppUtils.formatDecimal(type5PercentCurrent, 1, false    ));
        deltasMap.put("prevtype5", AppUtils.formatDecimal(type5PercentPrevious, 1, false    ));
        deltasMap.put("type5delta", AppUtils.formatDecimal((type5PercentCurrent - type5PercentPrevious), 1, true    ));

      float type6PercentCurrent= percentOf(type6Cur, amountCur) ;
        float type6PercentPrevious = percentOf(type6Prev, amountPrev) ;
      deltasMap.put("type6deltadiff", percentChange(type6PercentPrevious, type6PercentCurrent));
        deltasMap.put("type6", AppUtils.formatDecimal(type6PercentCurrent, 1, false    ));
      deltasMap.put("prevtype6", AppUtils.formatDecimal(type6PercentPrevious, 1, false    ));
        deltasMap.put("type6delta", AppUtils.formatDecimal((type6PercentCurrent - type6PercentPrevious), 1, true    ));

      float type7PercentCurrent= percentOf(type7Cur, amountCur) ;
        float type7PercentPrevious = percentOf(type7Prev, amountPrev) ;
      deltasMap.put("type7deltadiff", percentChange(type7PercentPrevious, type7PercentCurrent));
        deltasMap.put("type7", AppUtils.formatDecimal(type7PercentCurrent, 1, false    ));
        deltasMap.put("prevtype7", AppUtils.formatDecimal(type7PercentPrevious, 1, false    ));
        deltasMap.put("type7delta", AppUtils.formatDecimal((type7PercentCurrent - type7PercentPrevious),1 , true    ));

      float blackPercentCurrent= percentOf(blackCur, amountCur) ;
        float blackPercentPrevious = percentOf(blackPrev, amountPrev) ;
      // From here the keys are camelCase, for example "blackDeltaDiff" and "prevBlack", unlike the
      // lowercase keys above; a lookup must match the case exactly.
      deltasMap.put("blackDeltaDiff", percentChange(blackPercentPrevious, blackPercentCurrent));
        deltasMap.put("black", AppUtils.formatDecimal(blackPercentCurrent, 1, false    ));
        deltasMap.put("prevBlack", AppUtils.formatDecimal(blackPercentPrevious, 1, false    ));
        deltasMap.put("blackDelta", AppUtils.formatDecimal((blackPercentCurrent - blackPercentPrevious), 1, true    ));

      // Group percentages come from summed counts, so they equal the sum of their member type
      // percentages up to float rounding. Example: 2 Type 1 and 1 Type 2 entries out of 12 give
      // 25.0.
      float constipationPercentCurrent= percentOf(constipationCur, amountCur) ;
        float constipationPercentPrevious = percentOf(constipationPrev, amountPrev) ;
      deltasMap.put("constipationDeltaDiff", percentChange(constipationPercentPrevious, constipationPercentCurrent));
      deltasMap.put("constipation", AppUtils.formatDecimal(constipationPercentCurrent, 1, false    ));
      deltasMap.put("prevConstipation", AppUtils.formatDecimal(constipationPercentPrevious, 1, false    ));
      deltasMap.put("constipationDelta", AppUtils.formatDecimal((constipationPercentCurrent - constipationPercentPrevious), 1, true    ));

      // Because the three groups cover all seven types once, their current percentages add up to
      // the sum of the seven type percentages.
      float normalPercentCurrent= percentOf(normalCur, amountCur) ;
        float normalPercentPrevious = percentOf(normalPrev, amountPrev) ;
      deltasMap.put("normalDeltaDiff", percentChange(normalPercentPrevious, normalPercentCurrent));
      deltasMap.put("normal", AppUtils.formatDecimal(normalPercentCurrent, 1, false    ));
      deltasMap.put("prevNormal", AppUtils.formatDecimal(normalPercentPrevious, 1, false    ));
      deltasMap.put("normalDelta", AppUtils.formatDecimal((normalPercentCurrent - normalPercentPrevious), 1, true    ));

      float diarrheaPercentCurrent= percentOf(diarrheaCur, amountCur) ;
        float diarrheaPercentPrevious = percentOf(diarrheaPrev, amountPrev) ;
      deltasMap.put("diarrheaDeltaDiff", percentChange(diarrheaPercentPrevious, diarrheaPercentCurrent));
      deltasMap.put("diarrhea", AppUtils.formatDecimal(diarrheaPercentCurrent, 1, false    ));
      deltasMap.put("prevDiarrhea", AppUtils.formatDecimal(diarrheaPercentPrevious, 1, false    ));
      deltasMap.put("diarrheaDelta", AppUtils.formatDecimal((diarrheaPercentCurrent - diarrheaPercentPrevious), 1, true    ));

        // The result holds only String values; neither input map is written to.
        return deltasMap;

    }

    // Calculate statistics of the log for a given time period.
    public HashMap countEntries(Context context, long queryStart, long queryEnd, int version) {

        // make the summary array and start pulling in values
        HashMap countsMap = new HashMap();
        AppDatabase db = AppDatabase.getInstance(context);
        // The entries are counted exactly as getLogsBetween returns them; whether queryStart and
        // queryEnd are inclusive is up to that query.
        ArrayList<BloodRequest> logSet = db.getLogsBetween(queryStart, queryEnd);

        // pull the total amount of records for this time period
        int amountEntries = logSet.size();
        // "items" is written for every version, and buildWarnings reads it with no fallback.
        countsMap.put("items", amountEntries);

        // per-entry counts are only gathered for the regular version
        if (version == 0) {
            // Any version other than 0 skips this loop and returns a map holding only "items";
            // buildDeltas then reports 0 for every category and buildWarnings raises no warning.
            for (BloodRequest log : logSet) {

                // populate amounts of color, quantity, bristol type, blood conditions
                countsMap.put(log.getColor(), orZero( (Integer) countsMap.get(log.getColor())) + 1);
                // Each colour, quantity and type value becomes its own key and gains 1 per entry,
                // so they share one key space with the fixed keys below.
                countsMap.put(log.getQuantity(), orZero( (Integer) countsMap.get(log.getQuantity()))  + 1);

                // an urgent entry without a bowel movement is counted as a false urge
                if (log.getType().equalsIgnoreCase("No Bowel Movement") && log.isAnyUrgency())
                {
                    // Urgent no-bowel-movement entries are counted only here, not under their
                    // type, so the two counts never overlap.
                    countsMap.put("false-urge", orZero( (Integer) countsMap.get("false-urge")) + 1);
                }
                else
                {
                    // Every other entry, including a non-urgent no-bowel-movement entry, is
                    // counted under its type string as stored.
                    countsMap.put(log.getType(), orZero( (Integer) countsMap.get(log.getType())) + 1);
                }

                // The flag checks are independent, so one entry can add to "blood", "pain" and
                // "urgent" together and these counts can exceed "items".
                if (log.isAnyBlood())
                {
                    countsMap.put("blood", orZero( (Integer) countsMap.get("blood")) + 1);
                }

                if (log.isAnyPain())
                {
                    countsMap.put("pain", orZero( (Integer) countsMap.get("pain")) + 1);
                }

                if (log.isAnyUrgency())
                {
                    // Urgent no-bowel-movement entries count here as well as under "false-urge".
                    countsMap.put("urgent", orZero( (Integer) countsMap.get("urgent")) + 1);
                }
            }
        }
        return countsMap;
    }

    //This returns an array representing any noted issues present
    public ArrayList buildWarnings(HashMap countMap) {

        // Unboxing cast: a map without "items" throws NullPointerException, so the map must come
        // from countEntries or carry that key.
        int entries = (int) countMap.get("items");
        // Each element is a HashMap holding HTML "warning" and "info" text and a "level" of "1" or
        // "2", added in the order of the checks below.
        ArrayList warningsArray = new ArrayList();

        // CONSTIPATION
        // calculate constipation : more than 1/3 entries is Bristol 1 or 2
        float constipationCount = orZero( (Integer) countMap.get(BRISTOL_TYPE_NAMES[0])) + orZero( (Integer) countMap.get(BRISTOL_TYPE_NAMES[1]));
        // Strictly more than 33% of entries. Example: 9 entries give a threshold of 2.97, so 3
        // Type 1 or 2 entries trigger it; 0 entries give a threshold of 0, which a count of 0
        // never exceeds.
        if (constipationCount > (entries * 0.33f) )
        {
            HashMap warningMap = new HashMap();
            warningMap.put("warning", "more than 1/3 of your entries were Type 1 or 2 which can indicate <b><u>constipation</u></b>");
            warningMap.put("info", "<b><u>Constipation</u></b> can be caused or exacerbated by lack of fibre in your diet, decreased physical activity and inadequate fluid intake. Addressing these points may help reduce recurrence.");
            warningMap.put("level", "1");
            warningsArray.add(warningMap);
        }


        // LOOSE / WATERY
        // calculate loose stools : more than 1/3 entries is Bristol 5, 6 or 7
        float looseCount = orZero( (Integer) countMap.get(BRISTOL_TYPE_NAMES[4])) + orZero( (Integer) countMap.get(BRISTOL_TYPE_NAMES[5])) + orZero( (Integer) countMap.get(BRISTOL_TYPE_NAMES[6]));
        // Loose stools use BRISTOL_TYPE_NAMES[4] to [6], one more type than the diarrhea group in
        // buildDeltas.
        if (looseCount > (entries * 0.33f) )
        {
            // Independent of the constipation check, so one period can raise both; 3 Type 1 and 3
            // Type 6 out of 9 entries raise both.
            HashMap warningMap = new HashMap();
            warningMap.put("warning", "more than 1/3 of your entries were Type 5, 6 or 7 which represent <b><u>loose or watery stools</u></b>");
            warningMap.put("info", "<b><u>Loose or watery stools</u></b> can be caused by a wide variety of medical conditions and medications. Increasing soluble fibre intake can help bulk up stools and increase consistency.");
            warningMap.put("level", "1");
            warningsArray.add(warningMap);
        }

        // BLOODY
        // bloody conditions
        if ( orZero( (Integer) countMap.get("blood")) > 0 )
        {
            HashMap warningMap = new HashMap();
            warningMap.put("warning", "you had at least one entry with <b><u>blood in your stool</u></b>");
            warningMap.put("info", "<b><u>Bloody stools</u></b> can be caused both by common conditions such as hemorrhoids and anal fissures and by serious illnesses. It is not a 'normal' symptom and should not be ignored. If the cause has not already been diagnosed it is recommended that you inform your healthcare provider.");
            // Level "2" marks the blood and black-stool warnings, "1" the rest.
            warningMap.put("level", "2");
            warningsArray.add(warningMap);
        }

        // URGENCY
        // check if urgency flagged
        if ( orZero( (Integer) countMap.get("urgent")) > 0 )
        {
            // A single urgent entry is enough, including a false urge, which can also raise the
            // no-bowel-movement warning below.
            HashMap warningMap = new HashMap();
            warningMap.put("warning", "you had at least one bowel movement that was <b><u>urgent</u></b>");
            warningMap.put("info", "<b><u>Urgent</u></b> bowel movements can have a wide variety of causes. Depending on pre-existing conditions and medication some of these include large meals with fiber rich food, consuming irritating foods (spices, high fructose corn syrup, caffeine etc.) and anxiety. If you frequently experience urgent bowel movements consult your healthcare provider.");
            warningMap.put("level", "1");
            warningsArray.add(warningMap);        }

        // NO BOWEL MOVEMENT
        // check if there was a no bowel movement or a false urge
        if ( orZero( (Integer) countMap.get("No Bowel Movement")) > 0 || orZero( (Integer) countMap.get("false-urge")) > 0 )
        {
            // Either a non-urgent no-bowel-movement entry or a false urge raises this warning, and
            // both together still add it only once.
            HashMap warningMap = new HashMap();
            warningMap.put("warning", "you had at least one entry with <b><u>no bowel movement</u></b>");
            warningMap.put("info", "<b><u>No bowel movement</u></b> entries can indicate constipation or false urges. False urges can sometimes be caused by rectal inflammation which can be caused by Ulcerative Colitis and Crohn's Disease. It can also be caused by Hemorrhoids or laxatives. If you frequently have urgent false urges without explanation consult your healthcare provider.");
            warningMap.put("level", "1");
            warningsArray.add(warningMap);
        }

        // BLACK STOOL
        if ( orZero( (Integer) countMap.get(COLOUR_NAMES[11])) > 0 )
        {
            // Colour counts come from countEntries, so this fires when any entry's colour equals
            // COLOUR_NAMES[11].
            HashMap warningMap = new HashMap();
            warningMap.put("warning", "you had at least one entry with <b><u>black stool</u></b>");
            warningMap.put("info", "<b><u>Black stool</u></b> especially if tarry and sticky can sometimes indicate bleeding in your upper digestive tract. If this issue persists please consult your healthcare provider.");
            warningMap.put("level", "2");
            warningsArray.add(warningMap);
        }

        // An empty list means no check fired.
        return warningsArray;
    }
}
