package com.symetix.utility;

/**
 * Keys shared between screens.
 */
public class AppConstant {
    /** Result extra of CategoryListActivity: "id, name". */
    public static final String CATEGORY_RESULT = "category_result";
    /** Extra naming the fragment SimpleActivity hosts. */
    public static final String Load_Fragment = "load_fragment";
    /** Preference key of the user's QuickBlox id, the one Login and SignUp save. */
    public static final String QB_ID = "qb_id";
}
