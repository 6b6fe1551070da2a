/*
 * Models a product category as a node in a tree linked by parentId; the node can be serialized
 * with Gson and written to a Parcel. buildChildren turns a flat list into that tree by setting
 * parent and children on each element. findById and findInTree search the tree depth first, and
 * the sort methods order siblings by sortId. fromPb, fromPbList and toPb convert single classes to
 * and from the protobuf message without their children. createRoot and createNoneClass return
 * placeholder nodes with ids 0 and -1.
 */
package com.garsadex.pocket.crm_product.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.protobuf.product.PB_PdClass;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 产品分类
 */
public class CrmProductClass implements Parcelable {
	@SerializedName("id")
	public long id;

	@SerializedName("name")
	public String name;

	@SerializedName("sId")
	public int sortId;

	@SerializedName("fId")
	public long parentId;

	@SerializedName("parent")
	public CrmProductClass parent = null;

	@SerializedName("childList")
	public List<CrmProductClass> children;

	@SerializedName("isFake")
	public boolean isFake = false;

	public CrmProductClass() {}

	public CrmProductClass(long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * parent is not written to the parcel, so after the children are read, each child's parent is
	 * pointed back at this node. isFake is not parcelled either and comes back false.
	 */
	protected CrmProductClass(Parcel p) {
		this.id = p.readLong();
		this.name = p.readString();
		this.sortId = p.readInt();
		this.parentId = p.readLong();
		this.children = p.createTypedArrayList(CREATOR);
		if (children != null) {
			for (CrmProductClass c : children) {
				c.parent = this;
			}
		}
	}

	public String getDisplayName() {
		// Null or whitespace-only names give "". For example, "  " gives "", while " Tea " is
		// returned untrimmed.
		return name == null ? "" : TextUtils.isEmpty(name.trim()) ? "" : name;
	}

	public static void sortBySortId(List<CrmProductClass> source) {
		if (source != null) {
			Collections.sort(source, new Comparator<CrmProductClass>() {
				@Override
				public int compare(CrmProductClass object1, CrmProductClass object2) {
					int result = 0;
					do {
						if (object1 == null || object2 == null) {
							// A null element sorts before any non-null one. Two nulls, or two
							// equal sortIds, compare as 0, so the sort is ascending by sortId.
							result = object1 != null ? 1 : (object2 != null ? -1 : 0);
							break;
						}
						if (object1.sortId > object2.sortId) {
							result = 1;
							break;
						}
						if (object1.sortId < object2.sortId) {
							result = -1;
							break;
						}
					} while (false);

					return result;
				}
			});
		}
	}

	public static void sortObjectsBySortId(List<Object> source) {
		if (source != null) {
			Collections.sort(source, new Comparator<Object>() {
				@Override
				public int compare(Object object1, Object object2) {
					// Each element is cast to CrmProductClass, so a list holding any other type
					// throws ClassCastException during the sort.
					CrmProductClass cls1 = (CrmProductClass) object1;
					CrmProductClass cls2 = (CrmProductClass) object2;
					int result = 0;
					do {
						if (cls1 == null || cls2 == null) {
							result = cls1 != null ? 1 : (cls2 != null ? -1 : 0);
							break;
						}
						if (cls1.sortId > cls2.sortId) {
							result = 1;
							break;
						}
						if (cls1.sortId < cls2.sortId) {
							result = -1;
							break;
						}
					} while (false);

					return result;
				}
			});
		}
	}

	/**
	 * 
	 * @param source 原始列表
	 * @param fatherId 子列表的父id
	 * @param father 将此作为子类的父类
	 * @return 给定的类下面的树
	 */
	public static List<CrmProductClass> buildChildren(List<CrmProductClass> source, long fatherId,
			CrmProductClass father) {
		List<CrmProductClass> chilren = new ArrayList<CrmProductClass>();
		if (source == null || source.size() == 0) {
			return chilren;
		}
		// Each element whose parentId equals fatherId becomes a child, and its own children are
		// found by recursing with its id. The source elements themselves are modified. Example: A
		// (id 1, parent 0) and B (id 2, parent 1) with fatherId 0 return [A], with A.children =
		// [B] and B.parent = A.
		for (int i = 0; i < source.size(); i++) {
			CrmProductClass clz = source.get(i);
			if (clz.parentId != fatherId) {
				continue;
			}
			clz.parent = father;
			clz.children = buildChildren(source, clz.id, clz);
			chilren.add(clz);
		}
		return chilren;
	}

	/**
	 * 从树里面找具体的某个对象
	 * 
	 * @param source 原始列表
	 * @param id 需要找的id
	 */
	public static CrmProductClass findById(List<CrmProductClass> source, long id) {
		if (source == null || source.size() == 0) {
			return null;
		}
		for (int i = 0; i < source.size(); i++) {
			CrmProductClass clz = source.get(i);
			if (clz.id == id) {
				return clz;
			}
			// Searches depth first, checking each node before its subtree, and returns the first
			// match.
			if (CollectionUtils.isNotEmpty(clz.children)) {
				clz = findById(clz.children, id);
				if (clz != null) {
					return clz;
				}
			}
		}
		return null;
	}

	/**
	 * 从树的一级里面递归查找
	 * 
	 * @param source 树列表
	 * @return 根据id找到的值
	 */
	public static CrmProductClass findInTree(List<CrmProductClass> source, long id) {
		if (source == null) {
			return null;
		}
		for (CrmProductClass root : source) {
			if (root.id == id) {
				return root;
			}
			// Runs the same search as findById, but the null check on the children list happens
			// inside the recursive call.
			CrmProductClass find = findInTree(root.children, id);
			if (find != null) {
				return find;
			}
		}
		return null;
	}

	/**
	 * The copy has no parent and no children, and isFake is false.
	 */
	public CrmProductClass copy() {
		CrmProductClass c = new CrmProductClass();
		c.id = this.id;
		c.name = this.name;
		c.sortId = this.sortId;
		c.parentId = this.parentId;
		return c;
	}

	public static CrmProductClass createRoot() {
		CrmProductClass root = new CrmProductClass();
		// With id 0, buildChildren(source, root.id, root) places every class whose parentId is 0
		// under this root.
		root.id = 0;
		root.name = MoaApplication.getInstance2().getString(R.string.crm_product_catalog);
		return root;
	}

	public static CrmProductClass createNoneClass() {
		CrmProductClass root = new CrmProductClass();
		root.id = -1;
		root.name = MoaApplication.getInstance2().getString(R.string.crm_product_catalog_none);
		return root;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.sortId);
		dest.writeLong(this.parentId);
		// Children are written as a typed list, so the whole subtree goes into the parcel
		// recursively.
		dest.writeTypedList(this.children);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by id only, so a copy equals its source.
		if (obj != null && obj instanceof CrmProductClass) {
			return ((CrmProductClass) obj).id == this.id;
		}
		return super.equals(obj);
	}

	public static final Creator<CrmProductClass> CREATOR = new Creator<CrmProductClass>() {
		@Override
		public CrmProductClass[] newArray(int size) {
			return new CrmProductClass[size];
		}

		@Override
		public CrmProductClass createFromParcel(Parcel p) {
			return new CrmProductClass(p);
		}
	};

	@Override
	public String toString() {
		// Returns name as it is, which may be null.
		return name;
	}

	public static List<CrmProductClass> fromPbList(List<PB_PdClass> list) {
		List<CrmProductClass> result;
		// Returns an empty list, never null, for null or empty input, and drops null messages.
		if (!CollectionUtils.isNotEmpty(list)) {
			result = new ArrayList<CrmProductClass>();
		} else {
			result = new ArrayList<CrmProductClass>();
			for (PB_PdClass pb : list) {
				CrmProductClass category = fromPb(pb);
				if (category != null) {
					result.add(category);
				}
			}
		}
		return result;
	}

	public static CrmProductClass fromPb(PB_PdClass pb) {
		CrmProductClass result;
		if (null == pb) {
			result = null;
		} else {
			result = new CrmProductClass();
			// Fields absent from the message keep the Java default of 0 or null.
			if (null != pb.id) {
				result.id = pb.id;
			}
			if (null != pb.name) {
				result.name = pb.name;
			}
			if (null != pb.sid) {
				result.sortId = pb.sid;
			}
			if (null != pb.fid) {
				result.parentId = pb.fid;
			}
		}
		return result;
	}

	public static PB_PdClass toPb(CrmProductClass category) {
		PB_PdClass result;
		if (null == category) {
			result = null;
		} else {
			result = new PB_PdClass();
			// Children and parent are not carried into the message.
			result.id = category.id;
			result.name = category.name;
			result.sid = category.sortId;
			result.fid = category.parentId;
		}
		return result;
	}

}
