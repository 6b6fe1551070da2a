/*
 * Shapes expense workflow data for display. addJumpSteps rewrites an expense's approval history in
 * place, adding "jump" entries that name skipped approval steps. Two joiners turn contact lists
 * into arrow-separated names, with a placeholder for null, deleted or leaving contacts. The rest
 * fetch the cached expense workflow and format amounts and integers, the latter as Chinese
 * numerals; all methods are static.
 */
package com.garsadex.pocket.expenses.format;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo.ApprovalInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class ExpenseWorkflowUtils {

    static String[] unitNames = {"", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿"};
    static char[] digitChars = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};


    /**
     * A jump entry naming the skipped steps is added before each apply entry (seqNo 1, type
     * firstApply or reApply) whose following step is numbered above 2, and then once more when the
     * newest entry is such an apply and currentApproval is more than one step ahead.
     */
    public static void addJumpSteps(ExpenseDetailVo vo){
    	if(vo == null){
    		return;
    	}
    	if(vo.activityExts == null || vo.approvalHistory == null){
    		return;
    	}
    	LinkedList<ApprovalInfo> newApprovalList = new LinkedList<ExpenseDetailVo.ApprovalInfo>();
    	String label = MoaApplication.getInstance2().getResources().getString(R.string.workflow_jump_steps_title);
    	// Walking backward with addFirst keeps the original order, and a jump entry lands directly
    	// before its apply entry, between it and history[i-1].
    	for(int i=vo.approvalHistory.size()-1;i>=0;i--){
    		ApprovalInfo info = vo.approvalHistory.get(i);
    		newApprovalList.addFirst(info);
    		if(!Integer.valueOf(1).equals(info.seqNo)){
    			continue;
    		}
    		boolean isFirstStep = false;
    		if(i-1 >= 0){
    			if("firstApply".equals(info.stepType)||"reApply".equals(info.stepType)){
    				isFirstStep = true;
    			}
    		}
    		if(isFirstStep ){
    			ApprovalInfo next = vo.approvalHistory.get(i-1);
    			try {
    				// If the following entry's seqNo cannot be unboxed, the exception is caught
    				// and no jump is added for that pair.
    				int currentStep = info.seqNo;
    				int nextStep = next.seqNo;
    				if(nextStep>2 && currentStep<nextStep){
    					ApprovalInfo jumpInfo = new ApprovalInfo();
    					jumpInfo.stepType = "jump";
    					String names = "";
    					// Names come from activityExts[0] up to [nextStep-3]: with nextStep 4, j
    					// takes 0 and 1, giving two names; indexes past the list are skipped.
    					for(int j=0;j<nextStep-2;j++){
    						if(j<vo.activityExts.size()){
    							names += vo.activityExts.get(j).actionName+"、";
    						}
    					}
    					// The trailing separator is cut off; with no names, the label is the title
    					// alone.
    					jumpInfo.label = label + (names.lastIndexOf("、")>0 ? names.substring(0, names.length()-1) : names);
    					newApprovalList.addFirst(jumpInfo);
    				}
    			}catch ( Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}

		// Concatenating and then calling isBlank treats a seqNo that prints as "null" as missing.
		if (vo.currentApproval != null	&& !isBlank("" + vo.currentApproval.seqNo)
				&& newApprovalList.size() > 0
				&& !isBlank("" + newApprovalList.get(0).seqNo)) {
			try {
				int currentStep = vo.currentApproval.seqNo;
				ApprovalInfo firstStep = (ApprovalInfo) newApprovalList.get(0);
				int firstSetNo = firstStep.seqNo;
				// Example: currentApproval seqNo 4 with an apply entry at 1 on top gives 4 - 1 >
				// 1, and the loop below takes j 0 and 1.
				if (firstSetNo == 1 && currentStep - firstSetNo > 1) {
					if ("firstApply".equals(firstStep.stepType)
							|| "reApply".equals(firstStep.stepType)) {
						ApprovalInfo jumpInfo = new ApprovalInfo();
						jumpInfo.stepType = "jump";
						String names = "";
						for (int j = firstSetNo - 1; j < currentStep - 2; j++) {
							if (j < vo.activityExts.size()) {
								names += vo.activityExts.get(j).actionName + "、";
							}
						}
						jumpInfo.label = label
								+ (names.lastIndexOf("、") > 0 ? names
										.substring(0, names.length() - 1)
										: names);
						newApprovalList.addFirst(jumpInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    	// The list is cleared and refilled rather than replaced, so vo keeps the same list object.
    	vo.approvalHistory.clear();
    	vo.approvalHistory.addAll(newApprovalList);
    }
    private static boolean isBlank(String nodeDes) {
        // Matches both an empty string and the literal "null" that string concatenation produces
        // for a null reference.
        return ("null".equalsIgnoreCase(nodeDes)) || TextUtils.isEmpty(nodeDes);
    }
    /*
	 *最多显示前两个完整姓名和第三个姓名的首字，超过9个字符则截断并加...
	 */
	public static String joinContactNames(List<Contact> contacts){
		StringBuilder b = new StringBuilder("");
		int j=0;
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (Contact c : contacts) {
                if (j > 0) {
                    b.append("\u2192");
                }
                // Null, deleted or leaving contacts show the placeholder and still advance j.
                if(c==null||c.isDelete == IsDelete.YES || c.workStatus == WorkStatus.LEAVE){
                    b.append(MoaApplication.getInstance2().getResources().getString(R.string.workflow_wu));
                }else{
                	// A normal contact in the third position adds only its first character and
                	// ends the loop before j is incremented, so j stays 2.
                	if(j==2){
        				if (TextUtils.isEmpty(c.name)) {
        					b.append("");
        				} else {
        					b.append(c.name.substring(0, 1));
        				}
        				break;
                	}else{
                		b.append(c.name);
                	}
                }
                j++;
            }
        }
        String ret = b.toString();
        // Example: two three-character names plus an initial make 9 characters, so "..." is
        // appended; two four-character names make 11, which is cut to 9 plus "...". A null or
        // empty list gives "".
        if(!TextUtils.isEmpty(ret)&&contacts.size()>2 && j==2&&ret.length()<=9){
        	ret = ret+"...";
        }else if(!TextUtils.isEmpty(ret)&&ret.length()>9){
        	ret = ret.substring(0, 9)+"...";
        }
        return ret;
	}
	
	/*
	 *全部节点名字
	 */
	public static String joinAllContactNames(List<Contact> contacts){
		// Uses the same placeholder rule as joinContactNames, but every contact is joined with
		// arrows and nothing is truncated.
		StringBuilder b = new StringBuilder("");
		int j=0;
        if (CollectionUtils.isNotEmpty(contacts)) {
            for (Contact c : contacts) {
                if (j > 0) {
                    b.append("\u2192");
                }
                if(c==null||c.isDelete == IsDelete.YES || c.workStatus == WorkStatus.LEAVE){
                    b.append(MoaApplication.getInstance2().getResources().getString(R.string.workflow_wu));
                }else{	
                		b.append(c.name);
                }
                j++;
            }
        }
        return b.toString();
	}
	

    public static WorkflowEntity getExpenseApplyProcess(Context context) {
        WorkflowEntity o = null;
        try {
            // Returns the cached workflow of type "20", or null when the lookup throws; the
            // exception is logged, not rethrown.
            o = WorkflowCache.getInstance().queryProcessingByType("20");
        } catch (Exception e) {
            AppLogger.error("getExpensesApplyProcess", Log.getStackTraceString(e));
        }
        return o;
    }

    public static String formatAmount(double amount) {
        String formatted = "0";
        try {
            DecimalFormat df = new DecimalFormat();
            // Prints at most two decimals and no grouping separator, using default-locale symbols;
            // for example, 3.0 gives "3" and 1234.5 gives "1234.5". "0" is returned if formatting
            // fails.
            df.applyPattern("##0.##");
            formatted = df.format(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    public static String formatAmountSimple(double amount) {
        String formatted = "0";
        try {
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("0.##");
            formatted = df.format(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatted;
    }

    public static String toChineseNumber(int num) {
        char[] valArr = String.valueOf(num).toCharArray();
        Integer tuiteger = valArr.length;
        StringBuilder b = new StringBuilder();
        String unit = "";
        Integer digit = 0;
        for (int j = 0; j < valArr.length; j++) {
            digit = Integer.valueOf("" + valArr[j]);
            boolean currentIs0 = digit == 0;
            // The unit index counts from the right: in a three-digit number the first digit takes
            // unitNames[2], which is 百.
            unit = unitNames[tuiteger - 1 - j];
            if (currentIs0) {// 当前位是零时
                // A zero is written for the number 0 itself, or when the previous digit and the
                // last digit are both non-zero: 105 gives 一百零五, while 10000 gives 一万.
                if (j == 0 || ('0' != valArr[j - 1] && '0' != valArr[tuiteger - 1])) {// 10000不添加零
                    b.append((digitChars[digit]));
                }
            } else {// 当前位不是零时
                // 单位是十且当前位为一时省略一，如十二
                boolean whetherTen=(digitChars[digit]=='一'&&"十".equals(unit));
                if (!whetherTen) {
                    b.append((digitChars[digit]));
                }
                b.append(unit);
            }
        }
        return b.toString();
    }
}
