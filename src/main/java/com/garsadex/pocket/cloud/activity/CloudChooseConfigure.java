/*
 * Holds the settings for a cloud item picker screen, assembled fluently through the nested Builder
 * and passed between Android components as a Parcelable. The Builder creates the object from an
 * Activity, capturing that Activity's package and class name, then its setters write fields
 * directly and build hands back the very same instance. writeToParcel and the private Parcel
 * constructor must write and read every field in the same order and with the same types, and
 * CREATOR rebuilds objects through that constructor. ChooseCallback is an abstract Serializable
 * hook that receives the chosen CloudLineVo list together with this configuration.
 */
package com.garsadex.pocket.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;

import java.io.Serializable;
import java.util.List;

/**
 * 执云选择界面配置
 */
@SuppressWarnings("serial")
public class CloudChooseConfigure implements Parcelable {

    /**
     * 操作类型
     */
    public int operation;
    /**
     * Package and class name of the Activity passed to the Builder; final, so they are set only in
     * the two constructors.
     */
    public final String packageName;
    public final String className;
    /**
     * 标题
     */
    public String title;
    /**
     * 提示语
     */
    public String hint;
    /**
     * 界面显示时，初始类型
     */
    public Cloud.CloudType displayMode = Cloud.CloudType.DIR;

    /**
     * 界面显示时，选择类型
     */
    public Cloud.CloudType selectMode = Cloud.CloudType.ALL;
    public int maxSelection = 1;// 可选元素上限
    public int requestCode = 11;
    public boolean multiSelect;// 是否是多选模式
    public long[] selectedIds; //已经被选择的id列表
    /**
     * Through Builder.setChooseType this holds only 0 or 1, but direct assignment can store any
     * int.
     */
    public int chooseType = 0;//选择方式 0：单选 1:多选
    public int limitCount = -1;

    public int flags;//0:无保存 1: 保存

    public int maxDepth = 3;
    public int actionType;

    public String rootPath; //欲取消选中的根目录
    public long folderId; //添加文件夹的父文件夹id，不传代表根目录
    /**
     * These fields have no Builder setter, so callers assign them on the built object; all of them
     * are still written to and read from the parcel.
     */
    public boolean chooseSession; //先选择会话(个人/公司)再进入目录
    public int displayType; //0：普通列表 1：带底部栏的图片列表
    public int iconRes; //底部栏的图标
    public String finishText; //完成按钮的文字
    public int finishVisibility = View.VISIBLE; //完成按钮，GONE表示不显示
    public int forcedCheckVisibility = -1; //强制的勾选框可见性，-1表示不强制

    private CloudChooseConfigure(Activity activity) {
        this.packageName = activity.getPackageName();
        this.className = activity.getClass().getName();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting or reordering a field
     * on only one side shifts every later read and yields wrong values or exceptions. displayMode
     * and selectMode go through valueOf, so a string that is not a constant name throws
     * IllegalArgumentException.
     */
    private CloudChooseConfigure(Parcel in) {
        this.title = in.readString();
        this.packageName = in.readString();
        this.className = in.readString();
        this.hint = in.readString();
        displayMode = Cloud.CloudType.valueOf(in.readString());
        maxSelection = in.readInt();
        requestCode = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false.
        multiSelect = in.readInt() == 1;
        // A count of -1 marks a null selectedIds; otherwise the array is allocated at that length
        // before readLongArray fills it, e.g. ids {4, 9} arrive as 2, then 4 and 9.
        int count = in.readInt();
        if (count != -1) {
            selectedIds = new long[count];
            in.readLongArray(selectedIds);
        }
        selectMode = Cloud.CloudType.valueOf(in.readString());
        operation = in.readInt();
        chooseType = in.readInt();
        limitCount = in.readInt();
        flags = in.readInt();
        maxDepth = in.readInt();
        actionType = in.readInt();
        rootPath = in.readString();
        folderId = in.readLong();
        chooseSession = in.readInt() == 1;
        displayType = in.readInt();
        iconRes = in.readInt();
        finishText = in.readString();
        finishVisibility = in.readInt();
        forcedCheckVisibility = in.readInt();
    }


    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(hint);

        // A null displayMode is replaced with DIR before writing, which also changes this object;
        // without it the reader would call valueOf on a null string.
        if (displayMode == null) {
            displayMode = Cloud.CloudType.DIR;
        }
        dest.writeString(displayMode.toString());
        dest.writeInt(maxSelection);
        dest.writeInt(requestCode);
        dest.writeInt(multiSelect ? 1 : 0);
        if (selectedIds != null) {
            dest.writeInt(selectedIds.length);
            dest.writeLongArray(selectedIds);
        } else {
            dest.writeInt(-1);
        }

        // Same null guard as displayMode, falling back to ALL.
        if (selectMode == null) {
            selectMode = Cloud.CloudType.ALL;
        }
        dest.writeString(selectMode.toString());
        dest.writeInt(operation);
        dest.writeInt(chooseType);
        dest.writeInt(limitCount);
        // The field is qualified with this because the method parameter named flags shadows it.
        dest.writeInt(this.flags);
        dest.writeInt(maxDepth);
        dest.writeInt(actionType);
        dest.writeString(rootPath);
        dest.writeLong(folderId);
        dest.writeInt(chooseSession ? 1 : 0);
        dest.writeInt(displayType);
        dest.writeInt(iconRes);
        dest.writeString(finishText);
        dest.writeInt(finishVisibility);
        dest.writeInt(forcedCheckVisibility);
    }

    /**
     * 回调
     */
    public abstract static class ChooseCallback implements Serializable {
        /**
         * 选择完成回调
         *
         * @param context       上下文
         * @param configure     选择配置
         * @param chosenCallers 选中的 {@link CloudLineVo}
         */
        public abstract void onChoose(BaseFragmentActivity context, CloudChooseConfigure configure, List<CloudLineVo> chosenCallers);
    }

    public static final class Builder {
        private CloudChooseConfigure configure;
        private Context context;

        /**
         * The Context is kept only to resolve string resources in setTitleRes and setHintRes.
         */
        public Builder(Activity activity) {
            configure = new CloudChooseConfigure(activity);
            context = activity;
        }

        public Builder setTitleRes(int title) {
            setTitle(context.getString(title));
            return this;
        }

        public Builder setTitle(String title) {
            configure.title = title;
            return this;
        }

        public Builder setHint(String hint) {
            configure.hint = hint;
            return this;
        }

        public Builder setHintRes(int res) {
            setHint(context.getString(res));
            return this;
        }

        public Builder setDisplayMode(Cloud.CloudType mode) {
            configure.displayMode = mode;
            return this;
        }

        public Builder setSelectMode(Cloud.CloudType mode) {
            configure.selectMode = mode;
            return this;
        }

        public Builder setRequestCode(int code) {
            configure.requestCode = code;
            return this;
        }

        public Builder setMaxSelection(int max) {
            configure.maxSelection = max;
            return this;
        }

        public Builder setOperation(int operation) {
            configure.operation = operation;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            configure.multiSelect = multiSelect;
            return this;
        }

        /**
         * Unboxes the list into a new primitive array; a null list or a null element throws
         * NullPointerException.
         */
        public Builder setSelectedIds(List<Long> ids) {
            configure.selectedIds = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                configure.selectedIds[i] = ids.get(i);
            }
            return this;
        }

        /**
         * Only 1 selects multi choice; 0 and any other value, e.g. 5, store 0.
         */
        public Builder setChooseType(int chooseType) {
            switch (chooseType) {
                case 0: {
                    configure.chooseType = 0;
                    break;
                }
                case 1: {
                    configure.chooseType = 1;
                    break;
                }
                default: {
                    configure.chooseType = 0;
                    break;
                }
            }
            return this;
        }

        public Builder setLimitCount(int limitCount) {
            configure.limitCount = limitCount;
            return this;
        }

        /**
         * 0:无保存
         * 1:保存
         */
        public Builder setFlags(int flag) {
            configure.flags = flag;
            return this;
        }

        public Builder setMaxDepth(int maxDepth) {
            configure.maxDepth = maxDepth;
            return this;
        }

        /**
         * 执云选择界面打开行为
         */
        public Builder setActionType(int actionType) {
            configure.actionType = actionType;
            return this;
        }

        /**
         * 设置根目录下取消高亮显示
         */
        public Builder setRootPath(final String rootPath) {
            configure.rootPath = rootPath;
            return this;
        }

        /**
         * 添加文件夹的父文件夹id，不传代表根目录
         */
        public Builder setFolderId(long id) {
            configure.folderId = id;
            return this;
        }

        /**
         * Returns the instance the Builder keeps, so setter calls made after build still change
         * the returned object.
         */
        public CloudChooseConfigure build() {
            return configure;
        }
    }

    /**
     * Parcelable lookup point used by the platform to recreate instances; createFromParcel
     * delegates to the private Parcel constructor.
     */
    public static final Parcelable.Creator<CloudChooseConfigure> CREATOR = new Creator<CloudChooseConfigure>() {

        @Override
        public CloudChooseConfigure createFromParcel(Parcel in) {
            return new CloudChooseConfigure(in);
        }

        @Override
        public CloudChooseConfigure[] newArray(int size) {
            return new CloudChooseConfigure[size];
        }
    };
}
