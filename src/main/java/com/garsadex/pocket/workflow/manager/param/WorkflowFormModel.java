/*
 * Holds the state of a workflow being created, edited or started, and notifies registered
 * observers of some changes. setSubject and setComment notify only when the value actually
 * differs, while the step and executor list methods and setFormData notify on every call. The
 * remaining setters change their fields without notifying. getSteps and getExecutors return the
 * live lists, so edits made through them bypass notification.
 */
package com.garsadex.pocket.workflow.manager.param;

import com.garsadex.pocket.workflow.entity.CatalogEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 新建，编辑，发起工作流的Model
 *
 */
public class WorkflowFormModel extends Observable {
    private Long draftId;

    /**
     * 全局事由
     */
    private String subject = "";

    /**
     * 全局描述
     */
    private String comment = "";

    /**
     * 备注
     */
    private String note;
    /**
     * 目录
     */
    private CatalogEntity catalog;

    /**
     * 发起工作流用到的revision
     */
    private long revision = -1l;

    /**
     * Starts at 1, the same default as FormDataParam.design.
     */
    private int design = 1;

    /**
     * 状态
     */
    private int status = 0;

    /**
     * 表单数据细则
     */
    private FormDataParam formData;
    /**
     * 审批步骤
     */
    private List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
    /**
     * 执行人
     */
    private List<IDName> executors = new ArrayList<IDName>();

    /**
     * 获得note
     *
     * @return String
     */
    public String getNote() {
        return note;
    }

    /**
     * 设置note的值
     *
     * @param note String
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 设置catalog
     *
     * @param catalog CatalogEntity
     */
    public void setCatalog(CatalogEntity catalog) {
        this.catalog = catalog;
    }

    /**
     * 获取revision
     *
     * @return long
     */
    public long getRevision() {
        return revision;
    }

    /**
     * 设置revision的值
     *
     * @param revision long
     */
    public void setRevision(long revision) {
        this.revision = revision;
    }

    public Long getDraftId() {
        return draftId;
    }

    /**
     * 获得subject
     *
     * @return subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 设置subject的值
     *
     * @param subject String
     */
    public void setSubject(String subject) {
        // Null-safe inequality check. For example, "" to "" or null to null does nothing, while ""
        // to "a" or "a" to null updates and notifies. setChanged is needed because
        // Observable.notifyObservers does nothing unless the changed flag is set.
        if ((this.subject != null && !this.subject.equals(subject)) || (this.subject == null && subject != null)) {
            this.subject = subject;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 获得status的值
     *
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置status
     *
     * @param status int
     */
    public void setStatus(int status) {
        // Unlike setSubject, a status change is not announced to observers.
        this.status = status;
    }

    /**
     * 获得design的值
     *
     * @return int
     */
    public int getDesign() {
        return design;
    }

    /**
     * 设置design的值
     *
     * @param design int
     */
    public void setDesign(int design) {
        this.design = design;
    }

    /**
     * 获得comment的值
     *
     * @return String
     */
    public String getComment() {
        return comment;
    }

    /**
     * 设置comment的值
     *
     * @param comment String
     */
    public void setComment(String comment) {
        // Uses the same change test as setSubject.
        if ((this.comment != null && !this.comment.equals(comment)) || (this.comment == null && comment != null)) {
            this.comment = comment;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * 获得steps
     *
     * @return List<WorkflowStep>
     */
    public List<WorkflowStep> getSteps() {
        return steps;
    }

    /**
     * 添加新的已定义的步骤数据
     *
     * @param newSteps 已定义的步骤数据
     */
    public void addSteps(List<WorkflowStep> newSteps) {
        // addAll throws on a null list before any notification is sent. Observers receive a null
        // argument, so they must read the model again to see what changed.
        steps.addAll(newSteps);
        setChanged();
        notifyObservers();
    }

    /**
     * 清空steps数据
     */
    public void clearSteps() {
        steps.clear();
        setChanged();
        notifyObservers();
    }

    /**
     * 获得执行人列表
     *
     * @return List<IDName>
     */
    public List<IDName> getExecutors() {
        return executors;
    }

    /**
     * 添加newExecutors
     *
     * @param newExecutors 新的执行人列表
     */
    public void addExecutors(List<IDName> newExecutors) {
        executors.addAll(newExecutors);
        setChanged();
        notifyObservers();
    }

    /**
     * 清空执行人列表
     */
    public void clearExecutors() {
        executors.clear();
        setChanged();
        notifyObservers();
    }

    /**
     * 获取表单信息
     *
     * @return FormDataParam
     */
    public FormDataParam getFormData() {
        return formData;
    }

    /**
     * 设置表单信息
     *
     * @param formData FormDataParam
     */
    public void setFormData(FormDataParam formData) {
        // Notifies even when the same object is set again.
        this.formData = formData;
        setChanged();
        notifyObservers();
    }
}
