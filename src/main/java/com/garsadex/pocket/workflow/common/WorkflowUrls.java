/*
 * Builds request URLs for the workflow service and for local approval pages. Each builder starts
 * from a base, either an https URL on the host returned by ApplyRequestHelper.getHost(), a
 * relative srv.action path, or an android_asset HTML page. It passes that base through
 * appendAuthParams, which adds the current user's t, d and p values. Call-specific query pairs are
 * appended after that, so they follow the auth parameters. User state is read from
 * MoaApplication.getInstance2() on each call, so results reflect the user at call time.
 */
package com.garsadex.pocket.workflow.common;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WorkflowUrls {

    // 创建或修改流程定义
    public static String saveProcDefUrl() {
        // Absolute URL: https plus the host from ApplyRequestHelper, then the WorkFlowPlatform
        // service path, the method name and v=32, followed by auth parameters.
        return appendAuthParams("https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=saveOrEditProcDefForPhone&v=32");
    }

    public static String getJobRelatedUrl(String processInstId) {
        String host = "https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=getJobRelatedInfo&v=32";
        String baseUrl = appendAuthParams(host);
        // The instance id goes after the auth parameters and is appended without encoding; a null
        // id is written as the text null.
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("&processInstanceId=");
        sb.append(processInstId);
        return sb.toString();
    }
    
    public static String getProcessHistoryUrl(String processInstId, int first, int maxRecord, String lastRecord) {
        String host = "https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=loadProcessHistory&v=32";
        String baseUrl = appendAuthParams(host);
        StringBuilder sb = new StringBuilder(baseUrl);
        // Null ids and last-record markers become empty values, while first and maxRecord are
        // written as decimal numbers, e.g. first 0 and maxRecord 20 give
        // firstRecord=0&maxRecord=20.
        sb.append("&processInstId=").append(processInstId == null ? "" : processInstId);
        sb.append("&firstRecord=").append(first);
        sb.append("&maxRecord=").append(maxRecord);
        sb.append("&lastRecord=").append(lastRecord == null ? "" : lastRecord);
        return sb.toString();
    }
    
    
    public static String loadAllProcessesUrl() {
        return appendAuthParams("https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=loadAllProcessesForPhone&v=32");
    }
    
    public static String loadProcessDefUrl() {
        return appendAuthParams("https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=loadProcessDefForPhone&v=32");
    }
    public static String deleteProcessUrl() {
        // Relative path with no scheme or host; only the auth parameters are added here.
        return appendAuthParams("srv.action?method=deleteProcessForPhone&v=32");
    }
    public static String loadUserPermProcessesUrl() {
        return appendAuthParams("https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=loadUserPermProcesses&v=32");
    }
//  增加分类   编辑分类
    public static String addOrEditCatalogUrl() {
        return appendAuthParams("srv.action?method=addOrEditCatalog&v=32");
    }
    public static String loadCatalogListUrl() {
        return appendAuthParams("srv.action?method=loadCatalogList&v=32");
    }
    
//            分类排序
    public static String catalogProcessSortUrl() {
        return appendAuthParams("srv.action?method=catalogProcessSort&v=32");
    }
    public static String addApprovalUserUrl() {
        return appendAuthParams("srv.action?method=addApprovalUser&v=32");
    }
    public static String loadProcessViewUrl() {
        return appendAuthParams("https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=loadProcessView&v=32");
    }
    public static String getActsByProcIdUrl() {
        return appendAuthParams("srv.action?method=getActsByProcId&v=32");
    }
    public static String startProcessUrl() {
        return appendAuthParams("https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?method=startProcess&v=32");
    }
    public static String getProcessTypeUrl() {
        return appendAuthParams("srv.action?method=getProcessType&v=32");
    }

    /**
     * Adds the current user's token as t, the did as d and the user id as p to baseUrl, returning
     * an empty string when baseUrl is empty or no token bytes are available.
     */
    public static String appendAuthParams(String baseUrl) {
        String requestUrl = "";
        if (TextUtils.isEmpty(baseUrl)) {
            return requestUrl;
        }

        MoaApplication app = MoaApplication.getInstance2();
        byte[] token = app.getCurrentUserBytes();
        if (token == null) {
            return requestUrl;
        }

        // The token bytes are decoded with the platform default charset and inserted without URL
        // encoding.
        String t = new String(token);
        String d = String.valueOf(app.getCurrentDid());
        String p = String.valueOf(app.getCurrentUserId());
        // Picks the separator from the existing query: 'srv.action?method=x&v=32' gets '&t=',
        // while an asset page such as approve.html gets '?t=', which lets later builders keep
        // appending with '&'.
        if (baseUrl.contains("?")) {
            requestUrl = baseUrl + "&t=" + t + "&d=" + d + "&p=" + p;
        } else {
            requestUrl = baseUrl + "?t=" + t + "&d=" + d + "&p=" + p;
        }
        return requestUrl;
    }

    public static String getServiceUrl() {
        // Service base with only the version and auth parameters, without a method name.
        String serviceUrl = "https://" + ApplyRequestHelper.getHost() + "/WorkFlowPlatform/srv.action?v=32";
        return appendAuthParams(serviceUrl);
    }

    public static String loadInstanceUrl(String tid, String processId, String taskOrigin) {
        // Three-argument form passes a null tasktype, which is written as an empty tasktype value.
        return loadInstanceUrl(tid, processId, taskOrigin, null);
    }

    public static String loadInstanceUrl(String tid, String processId, String taskOrigin, String tasktype) {
        StringBuilder sb = new StringBuilder("srv.action?method=loadInstance&v=32");
        // The relative base is authenticated first and the builder recreated from that result;
        // when appendAuthParams returns an empty string the output holds only the appended pairs
        // starting with '&tid='.
        String baseUrl = appendAuthParams(sb.toString());
        sb = new StringBuilder(baseUrl);
        sb.append("&tid=");
        sb.append(tid);
        sb.append("&processId=");
        sb.append(processId);
        sb.append("&taskOrigin=");
        sb.append(taskOrigin == null ? "" : taskOrigin);
        sb.append("&tasktype=");
        sb.append(tasktype == null ? "" : tasktype);
        String vName = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        // appVersion is added only when the version name lookup gives a non-empty string;
        // otherwise the parameter is left out entirely.
        if (!TextUtils.isEmpty(vName)) {
            sb.append("&appVersion=");
            sb.append(vName);
        }
        return sb.toString();
    }

    public static String leaveApproveUrl(String tid, String processId, String taskOrigin) {
        return leaveApproveUrl(tid, processId, taskOrigin, null);
    }

    public static String leaveApproveUrl(String tid, String processId, String taskOrigin, String tasktype) {
        StringBuilder sb = new StringBuilder("file:///android_asset/garsadex/leaveflow/approve.html");
        // The local asset page has no query string, so appendAuthParams starts one with '?' before
        // the task pairs are added.
        String baseUrl = appendAuthParams(sb.toString());
        sb = new StringBuilder(baseUrl);
        sb.append("&tid=");
        sb.append(tid);
        sb.append("&processId=");
        sb.append(processId);
        sb.append("&taskOrigin=");
        sb.append(taskOrigin == null ? "" : taskOrigin);
        sb.append("&tasktype=");
        sb.append(tasktype == null ? "" : tasktype);
        String vName = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        if (!TextUtils.isEmpty(vName)) {
            sb.append("&appVersion=");
            sb.append(vName);
        }
        // The asset URL carries v=32 as a parameter of its own, appended after the task pairs.
        sb.append("&v=32");
        String host = "";
        try {
            // The host is URL-encoded as UTF-8 because it becomes a query value; on
            // UnsupportedEncodingException the stack trace is printed and host stays empty, giving
            // '&host='.
            host = URLEncoder.encode(ApplyRequestHelper.getHost(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&host=");
        sb.append(host);
        return sb.toString();
    }

    public static String overtimeApproveUrl(String tid, String processId, String taskOrigin) {
        return overtimeApproveUrl(tid, processId, taskOrigin, null);
    }

    public static String overtimeApproveUrl(String tid, String processId, String taskOrigin, String tasktype) {
        // Same parameter layout as leaveApproveUrl, built on the overtime approval page.
        StringBuilder sb = new StringBuilder("file:///android_asset/garsadex/overtime/approve.html");
        String baseUrl = appendAuthParams(sb.toString());
        sb = new StringBuilder(baseUrl);
        sb.append("&tid=");
        sb.append(tid);
        sb.append("&processId=");
        sb.append(processId);
        sb.append("&taskOrigin=");
        sb.append(taskOrigin == null ? "" : taskOrigin);
        sb.append("&tasktype=");
        sb.append(tasktype == null ? "" : tasktype);
        String vName = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        if (!TextUtils.isEmpty(vName)) {
            sb.append("&appVersion=");
            sb.append(vName);
        }
        sb.append("&v=32");
        String host = "";
        try {
            host = URLEncoder.encode(ApplyRequestHelper.getHost(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&host=");
        sb.append(host);
        return sb.toString();
    }

    public static String comflowApproveUrl(String tid, String processId, String taskOrigin) {
        return comflowApproveUrl(tid, processId, taskOrigin, null);
    }

    public static String comflowApproveUrl(String tid, String processId, String taskOrigin, String tasktype) {
        StringBuilder sb = new StringBuilder("file:///android_asset/comflow/approve.html");
        String baseUrl = appendAuthParams(sb.toString());
        sb = new StringBuilder(baseUrl);
        sb.append("&tid=");
        // Here null tid and processId are written as empty values instead of the text null.
        sb.append(tid == null ? "" : tid);
        sb.append("&processId=");
        sb.append(processId == null ? "" : processId);
        sb.append("&taskOrigin=");
        sb.append(taskOrigin == null ? "" : taskOrigin);
        sb.append("&tasktype=");
        sb.append(tasktype == null ? "" : tasktype);
        String vName = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        if (!TextUtils.isEmpty(vName)) {
            sb.append("&appVersion=");
            sb.append(vName);
        }
        sb.append("&v=");
        // The version is appended as the int 32, producing the same '&v=32' text as the other page
        // builders.
        sb.append(32);
        String host = "";
        try {
            host = URLEncoder.encode(ApplyRequestHelper.getHost(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append("&host=");
        sb.append(host);
        return sb.toString();
    }
}
