package com.garsadex.pocket.cloud.activity.presenter;

import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;

/**
 * Loads the rows of a cloud folder list for a CloudLineView. direction 0 (re)loads a folder, 1
 * asks for the page after the rows already shown.
 */
public interface CloudListPresenter {

    /** Top level folders; with file groups on, the file group root comes first. */
    void loadRootDirs(boolean skipLocal, int direction, boolean fileGroupEnabled);

    /** Folders shared with the user; nothing when sharing is off. */
    void loadShareDirs(boolean skipLocal, int direction, boolean shareable);

    void loadSharedDirs(boolean skipLocal, int direction, boolean shareable);

    /** Children of parent of the given type (ALL: every row, DIR: folders only). */
    void loadFiles(CloudLineVo parent, boolean skipLocal, Cloud.CloudType type, long direction, boolean onlyShared, int flags,
            boolean refresh);

    void loadDirectory(CloudLineVo parent, boolean skipLocal, Cloud.CloudType type, long direction, boolean onlyShared, int flags,
            boolean refresh);

    /** Drops results that arrive after the screen is gone. */
    void destroy();
}
