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

    // The main list loads through the hooks below; results go to setItems, bindDataNet,
    // showFiles and updateFileStatus of the view.

    /** Top level of the company disk (id 1); with file groups on, the file group root comes first. */
    void loadCompanyRoot(boolean skipLocal, long lastId, boolean fileGroupEnabled);

    /** Folders shared with the user (id -1); nothing when sharing is off. */
    void loadShareFolder(boolean skipLocal, long lastId, boolean shareable);

    /**
     * Rows of folderId: local rows first when checkLocal, then the server page after lastId when
     * checkNet (lastId 0: the first page, merged with the local rows).
     */
    void loadFolder(long folderId, boolean checkLocal, Cloud.CloudType type, long lastId, boolean checkNet, boolean isPullDown);

    /** As loadFolder, in the order chosen with changeOrder. */
    void loadFolderSorted(long folderId, boolean checkLocal, Cloud.CloudType type, long lastId, boolean checkNet,
            boolean isPullDown);

    /** The chosen order (0 by name, 1 by time), or -1 for the default order. */
    int getOrder();

    /** Returns true when the order changed. */
    boolean changeOrder(int order);

    /** Same as destroy. */
    void release();
}
