/*
 * Maps numeric weather condition codes to picture file names and to text labels. Both picture
 * methods pass a two-entry code array, with the daytime code first and the night code second, to
 * getConditionID. That method reads the device clock through isNight and pad against fixed 07:00
 * and 18:00 bounds, picks one entry and shifts it to a zero-based index. The picture switch then
 * turns that index into a numbered file name, while getConditionString ignores the clock and
 * indexes a label table by the raw code it is given.
 */
package com.ralsadex.weather;

import android.util.Log;

import java.util.Calendar;

public class WeatherUtil {
    /**
     * Turns the chosen zero-based index n into weather_condition_ followed by n+1 written with two
     * digits. For a daytime reading of {3, 5}, the index is 2 and the result is
     * weather_condition_03.png. Any index outside 0 to 36, which means a raw code outside 1 to 37,
     * falls to the default and gives the first picture.
     */
    public static String getBigImagePath(int[] conditionID) {
        String bigImagePath = "";
        switch (getConditionID(conditionID, false)) {
            case 0:
                bigImagePath = "weather_condition_01.png";
                break;
            case 1:
                bigImagePath = "weather_condition_02.png";
                break;
            case 2:
                bigImagePath = "weather_condition_03.png";
                break;
            case 3:
                bigImagePath = "weather_condition_04.png";
                break;
            case 4:
                bigImagePath = "weather_condition_05.png";
                break;
            case 5:
                bigImagePath = "weather_condition_06.png";
                break;
            case 6:
                bigImagePath = "weather_condition_07.png";
                break;
            case 7:
                bigImagePath = "weather_condition_08.png";
                break;
            case 8:
                bigImagePath = "weather_condition_09.png";
                break;
            case 9:
                bigImagePath = "weather_condition_10.png";
                break;
            case 10:
                bigImagePath = "weather_condition_11.png";
                break;
            case 11:
                bigImagePath = "weather_condition_12.png";
                break;
            case 12:
                bigImagePath = "weather_condition_13.png";
                break;
            case 13:
                bigImagePath = "weather_condition_14.png";
                break;
            case 14:
                bigImagePath = "weather_condition_15.png";
                break;
            case 15:
                bigImagePath = "weather_condition_16.png";
                break;
            case 16:
                bigImagePath = "weather_condition_17.png";
                break;
            case 17:
                bigImagePath = "weather_condition_18.png";
                break;
            case 18:
                bigImagePath = "weather_condition_19.png";
                break;
            case 19:
                bigImagePath = "weather_condition_20.png";
                break;
            case 20:
                bigImagePath = "weather_condition_21.png";
                break;
            case 21:
                bigImagePath = "weather_condition_22.png";
                break;
            case 22:
                bigImagePath = "weather_condition_23.png";
                break;
            case 23:
                bigImagePath = "weather_condition_24.png";
                break;
            case 24:
                bigImagePath = "weather_condition_25.png";
                break;
            case 25:
                bigImagePath = "weather_condition_26.png";
                break;
            case 26:
                bigImagePath = "weather_condition_27.png";
                break;
            case 27:
                bigImagePath = "weather_condition_28.png";
                break;
            case 28:
                bigImagePath = "weather_condition_29.png";
                break;
            case 29:
                bigImagePath = "weather_condition_30.png";
                break;
            case 30:
                bigImagePath = "weather_condition_31.png";
                break;
            case 31:
                bigImagePath = "weather_condition_32.png";
                break;
            case 32:
                bigImagePath = "weather_condition_33.png";
                break;
            case 33:
                bigImagePath = "weather_condition_34.png";
                break;
            case 34:
                bigImagePath = "weather_condition_35.png";
                break;
            case 35:
                bigImagePath = "weather_condition_36.png";
                break;
            case 36:
                bigImagePath = "weather_condition_37.png";
                break;
            default:
                bigImagePath = "weather_condition_01.png";
        }
        return bigImagePath;
    }

    /**
     * Uses the same mapping as getBigImagePath with the weather_condition_small_ prefix, so index
     * 2 gives weather_condition_small_03.png. Each call reads the clock on its own, so a big
     * lookup and a small lookup made on either side of 07:00 or 18:00 can use different entries of
     * the array.
     */
    public static String getSmallImagePath(int[] conditionID) {
        String smallImagePath = "";
        switch (getConditionID(conditionID, false)) {
            case 0:
                smallImagePath = "weather_condition_small_01.png";
                break;
            case 1:
                smallImagePath = "weather_condition_small_02.png";
                break;
            case 2:
                smallImagePath = "weather_condition_small_03.png";
                break;
            case 3:
                smallImagePath = "weather_condition_small_04.png";
                break;
            case 4:
                smallImagePath = "weather_condition_small_05.png";
                break;
            case 5:
                smallImagePath = "weather_condition_small_06.png";
                break;
            case 6:
                smallImagePath = "weather_condition_small_07.png";
                break;
            case 7:
                smallImagePath = "weather_condition_small_08.png";
                break;
            case 8:
                smallImagePath = "weather_condition_small_09.png";
                break;
            case 9:
                smallImagePath = "weather_condition_small_10.png";
                break;
            case 10:
                smallImagePath = "weather_condition_small_11.png";
                break;
            case 11:
                smallImagePath = "weather_condition_small_12.png";
                break;
            case 12:
                smallImagePath = "weather_condition_small_13.png";
                break;
            case 13:
                smallImagePath = "weather_condition_small_14.png";
                break;
            case 14:
                smallImagePath = "weather_condition_small_15.png";
                break;
            case 15:
                smallImagePath = "weather_condition_small_16.png";
                break;
            case 16:
                smallImagePath = "weather_condition_small_17.png";
                break;
            case 17:
                smallImagePath = "weather_condition_small_18.png";
                break;
            case 18:
                smallImagePath = "weather_condition_small_19.png";
                break;
            case 19:
                smallImagePath = "weather_condition_small_20.png";
                break;
            case 20:
                smallImagePath = "weather_condition_small_21.png";
                break;
            case 21:
                smallImagePath = "weather_condition_small_22.png";
                break;
            case 22:
                smallImagePath = "weather_condition_small_23.png";
                break;
            case 23:
                smallImagePath = "weather_condition_small_24.png";
                break;
            case 24:
                smallImagePath = "weather_condition_small_25.png";
                break;
            case 25:
                smallImagePath = "weather_condition_small_26.png";
                break;
            case 26:
                smallImagePath = "weather_condition_small_27.png";
                break;
            case 27:
                smallImagePath = "weather_condition_small_28.png";
                break;
            case 28:
                smallImagePath = "weather_condition_small_29.png";
                break;
            case 29:
                smallImagePath = "weather_condition_small_30.png";
                break;
            case 30:
                smallImagePath = "weather_condition_small_31.png";
                break;
            case 31:
                smallImagePath = "weather_condition_small_32.png";
                break;
            case 32:
                smallImagePath = "weather_condition_small_33.png";
                break;
            case 33:
                smallImagePath = "weather_condition_small_34.png";
                break;
            case 34:
                smallImagePath = "weather_condition_small_35.png";
                break;
            case 35:
                smallImagePath = "weather_condition_small_36.png";
                break;
            case 36:
                smallImagePath = "weather_condition_small_37.png";
                break;
            // Out-of-range indexes, including a raw code of 0 in the chosen slot, fall back to the
            // first small picture.
            default:
                smallImagePath = "weather_condition_small_01.png";
        }
        return smallImagePath;
    }

    /**
     * Decides night by comparing the current time, formatted as zero-padded HH:mm, with the two
     * bounds as plain strings. This matches clock order only when both bounds are also zero-padded
     * 24-hour HH:mm. Both bounds count as night: with 07:00 and 18:00, the times 07:00 and 18:00
     * return true, while 07:01 and 17:59 return false. If the sunup bound is later than the
     * sundown bound, every time counts as night, because one of the two tests always passes.
     */
    public static boolean isNight(String strSunUp, String strSundown) {
        int hour;
        int minute;
        // Calendar.getInstance uses the device's default time zone, so the result follows the
        // phone's local clock.
        Calendar cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        // Padding keeps the string comparison in step with clock order. Without it, 9:05 would
        // become 9:5, which sorts after 18:00 because the character 9 is greater than 1.
        String strTime = pad(hour) + ":" + pad(minute);
        if (strTime.compareTo(strSunUp) <= 0 || strTime.compareTo(strSundown) >= 0)
            return true;
        else
            return false;
    }

    /**
     * Returns a zero-based index taken from the array: the second element minus one when isNight
     * reports night, otherwise the first element minus one. Whenever the clock falls in the night
     * range, the array needs at least two elements, or the indexing throws
     * ArrayIndexOutOfBoundsException; a null array throws NullPointerException.
     */
    public static int getConditionID(int[] conditionID, boolean isNight) {
        // These bounds are zero-padded, as the string comparison in isNight requires, so night
        // runs from 18:00 through 07:00 with both ends included.
        String sunUp = "07:00";
        String sunDown = "18:00";
        if (isNight(sunUp, sunDown)) {
            Log.v("night", "night");
            // For {3, 5} at 20:00 this gives 5 - 1 = 4, which the picture methods map to file
            // number 05.
            return (conditionID[1] - 1);
        } else {
            Log.v("day", "day");
            return (conditionID[0] - 1);
        }
    }

    /**
     * Returns at least two digits for the hour and minute values it receives here, so 7 becomes 07
     * and 12 stays 12.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Looks up a label directly by the raw code, with no minus-one shift and no clock check, so
     * codes 0 and 1 both give the same first label. The table has 45 entries, so valid codes run
     * from 0 to 44.
     */
    public static String getConditionString(int conditionID) {
        // The table is rebuilt on every call. Position in the array is the only link between a
        // code and its label, so inserting an entry shifts the label of every later code.
        String[] condition = {"晴天","晴天","多云","阴天","阵雨","雷阵雨","雷阵雨伴有冰雹","雨夹雪","小雨","中雨","大雨","暴雨","大暴雨","特大暴雨",
                "阵雪","小雪","中雪","大雪","暴雪","暴雾","雾","冰雨","沙尘暴","小雨-中雨","中雨-大雨","大雨-暴雨","暴雨-大暴雨","大暴雨-特大暴雨",
                "小雪-中雪","中雪-大雪","大雪-暴雪","浮尘","扬沙","强沙尘暴 ","冰雹","霾","浓雾","烟","浮尘","扬沙","强沙尘暴","冰雹","霾","浓雾","烟"};
        String s = null;
        try{
        	s = condition[conditionID];
        }catch(Exception e){
        	s = condition[0];
        }
        return s;
    }
}
