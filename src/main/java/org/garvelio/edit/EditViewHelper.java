/*
 * Small builders for the edit form's rows, plus the call that sends a filled form to the server.
 * Each field row is a vertical LinearLayout holding a white label above the input view.
 * InsertRecordOnServer forwards the module name and form JSON to
 * CommonUtility.CreateorUpdateRecord under the operation name set_entry.
 */
package org.garvelio.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spanned;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.garvelio.utils.CommonUtility;

public class EditViewHelper {

    /**
     * To create a temp layout
     *
     * @param c
     * @return result that contains temporarylayout(LinearLayout)
     */
    public static LinearLayout TemporaryLayout(Context c) {
        LinearLayout TempLinear = new LinearLayout(c);
        TempLinear.setOrientation(LinearLayout.VERTICAL);
        // Full width and wrapped height let rows stack in the form's vertical list. The 5-pixel
        // top padding spaces each row from the one above.
        TempLinear.setLayoutParams(new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        TempLinear.setPadding(0, 5, 0, 0);
        return TempLinear;
    }

    /**
     * @param label
     * @return result that contains TextView
     */
    public static TextView FieldLabelView(Context c, Spanned label) {
        TextView tempView = new TextView(c);
        tempView.setTextColor(Color.WHITE);
        tempView.setPadding(5, 0, 0, 0);
        tempView.setText(label);
        return tempView;
    }

    public static JSONObject InsertRecordOnServer(SharedPreferences sp,
            String moduleName, JSONObject editJson) throws Exception {
        // Any exception from the request passes straight to the caller.
        return CommonUtility.CreateorUpdateRecord(sp, "set_entry", moduleName,
                editJson);
    }
}
