/*
 * Provides stateless static helpers: a fixed table of category labels, the directory path for
 * subtitle files, and decoding of backslash-u escapes in text such as the search replies parsed in
 * SearchVideo.
 */
package org.norveria.open.util;

import android.content.Context;
import android.os.Environment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenUtils {
    public static final String categoryLabelEmpty = "";
    public static final String categoryLabelLiterature = "文学";
    public static final String categoryLabelArt = "艺术";
    public static final String categoryLabelPhilosophy = "哲学";
    public static final String categoryLabelHistory = "历史";
    public static final String categoryLabelEconomics = "经济";
    public static final String categoryLabelSociety = "社会";
    public static final String categoryLabelLaw = "法律";
    public static final String categoryLabelMedia = "媒体";
    public static final String categoryLabelEthics = "伦理";
    public static final String categoryLabelPsychology = "心理";
    public static final String categoryLabelManagement = "管理";
    public static final String categoryLabelSkills = "技能";
    public static final String categoryLabelMath = "数学";
    public static final String categoryLabelPhysics = "物理";
    public static final String categoryLabelChemistry = "化学";
    public static final String categoryLabelBiology = "生物";
    public static final String categoryLabelMedicine = "医学";
    public static final String categoryLabelEnvironment = "环境";
    public static final String categoryLabelComputer = "计算机";

    /**
     * Twenty entries with the empty label at index 0; entry order fixes each label's index, so
     * inserting or reordering shifts the position of every later label.
     */
    public static final String[] categoryLabels = new String[]{
            categoryLabelEmpty,
            categoryLabelLiterature,
            categoryLabelArt,
            categoryLabelPhilosophy,
            categoryLabelHistory,
            categoryLabelEconomics,
            categoryLabelSociety,
            categoryLabelLaw,
            categoryLabelMedia,
            categoryLabelEthics,
            categoryLabelPsychology,
            categoryLabelManagement,
            categoryLabelSkills,
            categoryLabelMath,
            categoryLabelPhysics,
            categoryLabelChemistry,
            categoryLabelBiology,
            categoryLabelMedicine,
            categoryLabelEnvironment,
            categoryLabelComputer
    };

    /**
     * Returns a path string ending in "/subtitle/" under app-specific external storage when that
     * is mounted, otherwise under internal storage; the directory is not created here, so it must
     * exist before files are written into it.
     */
    public static String getSubtitleDirectory(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalFilesDir(null) + "/subtitle/";
        } else {
            return context.getFilesDir() + "/subtitle/";
        }
    }

    public static String decodeUnicodeEscapes(String encoded) {
        String result =  encoded;
        Pattern p = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher m = p.matcher(result);
        // The matcher keeps walking the original string while result is rebuilt, so a repeated
        // escape is found again but its second replace changes nothing.
        while (m.find()) {
            char ch = (char) Integer.parseInt(m.group(2), 16);
            result = result.replace(m.group(1), ch + "");
        }
        return result;
    }
}
