/*
 * Exposes two special cloud file names, each loaded once from the application's string resources
 * when the class initializes.
 */
package com.garsadex.pocket.cloud.filenames;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

public class CloudSpecialFileNames {

    public static final String specialFileName1 = MoaApplication.getInstance2().getString(R.string.cloud_special_file_name_1);
    public static final String specialFileName2 = MoaApplication.getInstance2().getString(R.string.cloud_special_file_name_2);;

}
