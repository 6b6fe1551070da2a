/*
 * Holds one page of global search results and builds it from each module's raw data. Every factory
 * in SearchVoFactory creates a fresh object and fills just its own module's line list, empty
 * rather than null when the input is null. Each factory skips null or unsuitable items, and the
 * other line lists stay null. The notification, customer, leg work, expense and sales opportunity
 * factories also keep the input list in a raw field, and some look up customers or contacts
 * through their services for each item. countItems then counts lines across whichever list was
 * filled.
 */
package com.garsadex.pocket.search.vo;

import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.expenses.net.response.ProcessListResponse;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.search.extras.ProductSearchExtra;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.workflow.entity.SearchResult;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.vo.WrkReportVo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of global search results. Only the list of the searched module is filled; the raw
 * items a dispatcher needs for its next cursor are kept beside the lines.
 */
public class SearchResultVo {

    /**
     * One line list per searchable module; a factory fills only one of them, so readers must
     * expect the others to be null.
     */
    public List<SearchRosterLineVo> rosterList;
    public List<SearchImLineVo> imList;
    public List<SearchWorkFlowLineVo> workflowList;
    public List<SearchNotifyLineVo> notifyList;
    public List<SearchCustomerLineVo> customerList;
    public List<SearchTaskLineVo> taskList;
    public List<SearchCloudLineVo> cloudList;
    public List<SearchScheduleLineVo> scheduleList;
    public List<SearchWrkReportLineVo> workReportList;
    public List<SearchLegworkLineVo> legworkList;
    public List<SearchExpenseLineVo> expenseList;
    public List<SearchSalesOppLineVo> salesOppList;
    public List<SearchContractLineVo> contractList;
    public List<SearchProductLineVo> productList;

    // raw items of the page, for the dispatchers' cursors
    public List<Customer> customers;
    /**
     * These raw fields hold the factory's argument list itself, not a copy, and may still contain
     * null items that were skipped when building lines.
     */
    public List<ProcessListResponse.ProcessListItem> expenseItems;
    public List<LegWork> legWorkItems;
    public List<Notification> notificationItems;
    public List<SalesOpp> salesOpps;

    /** 1: no more pages, 0: more may follow. */
    public int pageInfo;
    public int flag;
    /** where the next page starts, when the dispatcher keeps it here */
    public Long cursor;

    /** Number of lines in this page, whichever module filled it. */
    public int countItems() {
        // Null lists add nothing, so the total is the size of the one filled list: a page from
        // fromTasks with 4 lines gives 4. Raw item lists are not counted.
        int count = 0;
        List<?>[] lists = {rosterList, imList, workflowList, notifyList, customerList, taskList, cloudList,
                scheduleList, workReportList, legworkList, expenseList, salesOppList, contractList, productList};
        for (List<?> list : lists) {
            if (list != null) {
                count += list.size();
            }
        }
        return count;
    }

    /**
     * Static builders, one per module; each returns a new object and never returns null.
     */
    public static class SearchVoFactory {

        /**
         * Wraps each non-null contact in a roster line, in input order; a null list gives an empty
         * rosterList.
         */
        public static SearchResultVo fromContacts(List<Contact> contacts) {
            SearchResultVo vo = new SearchResultVo();
            vo.rosterList = new ArrayList<SearchRosterLineVo>();
            if (contacts != null) {
                for (Contact contact : contacts) {
                    if (contact != null) {
                        SearchRosterLineVo line = new SearchRosterLineVo();
                        line.contact = contact;
                        vo.rosterList.add(line);
                    }
                }
            }
            return vo;
        }

        /** items are contacts or ready roster lines */
        public static SearchResultVo ofRosters(List<?> items) {
            // Accepts a mixed list: ready roster lines are added as they are, contacts are
            // wrapped, and anything else, null included, is dropped. Example: [line, contact, a
            // String] gives two lines.
            SearchResultVo vo = new SearchResultVo();
            vo.rosterList = new ArrayList<SearchRosterLineVo>();
            if (items != null) {
                for (Object item : items) {
                    if (item instanceof SearchRosterLineVo) {
                        vo.rosterList.add((SearchRosterLineVo) item);
                    } else if (item instanceof Contact) {
                        SearchRosterLineVo line = new SearchRosterLineVo();
                        line.contact = (Contact) item;
                        vo.rosterList.add(line);
                    }
                }
            }
            return vo;
        }

        /**
         * User messages are handled before group messages, and each line goes through
         * SearchImLineVo.addMerged instead of a plain add, so that method decides what ends up in
         * imList and in what order.
         */
        public static SearchResultVo forIm(List<IMUserChatMessage> userMessages, List<IMGroupChatMessage> groupMessages) {
            SearchResultVo vo = new SearchResultVo();
            vo.imList = new ArrayList<SearchImLineVo>();
            if (userMessages != null) {
                for (IMUserChatMessage msg : userMessages) {
                    if (msg == null) {
                        continue;
                    }
                    // Person-to-person lines carry the sender and the receiver; the group branch
                    // below has no receiver and sets both fromGroup and group to the message's
                    // group.
                    SearchImLineVo line = imLine(msg.id, msg.orderBy, msg.createdTime, msg.txtContent);
                    line.type = SearchImLineVo.LineType.CONTACT;
                    line.fromContact = msg.from;
                    line.toContact = msg.to;
                    line.createdById = msg.fromId;
                    SearchImLineVo.addMerged(vo.imList, line);
                }
            }
            if (groupMessages != null) {
                for (IMGroupChatMessage msg : groupMessages) {
                    if (msg == null) {
                        continue;
                    }
                    SearchImLineVo line = imLine(msg.id, msg.orderBy, msg.createdTime, msg.txtContent);
                    line.type = SearchImLineVo.LineType.GROUP;
                    line.fromContact = msg.from;
                    line.fromGroup = msg.group;
                    line.group = msg.group;
                    line.createdById = msg.fromId;
                    SearchImLineVo.addMerged(vo.imList, line);
                }
            }
            return vo;
        }

        /**
         * Fills the fields both message kinds share; the message's orderBy value goes into
         * orderById and its created time becomes the sort time.
         */
        private static SearchImLineVo imLine(int localId, long orderBy, long time, String content) {
            SearchImLineVo line = new SearchImLineVo();
            line.localId = localId;
            line.orderById = orderBy;
            line.sortTime = time;
            line.content = content;
            return line;
        }

        /**
         * Each non-null item becomes a line whose time and createTime are both the submit time,
         * with one content entry per name and value pair; an item without that list gets an empty
         * content list.
         */
        public static SearchResultVo fromWorkflows(List<SearchResult.ResultItem> items) {
            SearchResultVo vo = new SearchResultVo();
            vo.workflowList = new ArrayList<SearchWorkFlowLineVo>();
            if (items != null) {
                for (SearchResult.ResultItem item : items) {
                    if (item == null) {
                        continue;
                    }
                    SearchWorkFlowLineVo line = new SearchWorkFlowLineVo();
                    line.contact = item.startContact;
                    line.serverId = item.instId;
                    line.title = item.defName;
                    line.time = item.submitTime;
                    line.createTime = item.submitTime;
                    line.contentItems = new ArrayList<SearchWorkFlowLineVo.ContentItem>();
                    if (item.items != null) {
                        for (SearchResult.ItemInfo info : item.items) {
                            SearchWorkFlowLineVo.ContentItem contentItem = new SearchWorkFlowLineVo.ContentItem();
                            contentItem.name = info.itemName;
                            contentItem.value = info.itemValue;
                            line.contentItems.add(contentItem);
                        }
                    }
                    vo.workflowList.add(line);
                }
            }
            return vo;
        }

        /**
         * The raw list is kept even though null notifications get no line, so notificationItems
         * can be longer than notifyList; a null argument leaves both as empty lists.
         */
        public static SearchResultVo forNotifications(List<Notification> notifications) {
            SearchResultVo vo = new SearchResultVo();
            vo.notificationItems = notifications != null ? notifications : new ArrayList<Notification>();
            vo.notifyList = new ArrayList<SearchNotifyLineVo>();
            for (Notification notification : vo.notificationItems) {
                if (notification == null) {
                    continue;
                }
                SearchNotifyLineVo line = new SearchNotifyLineVo();
                line.serverId = notification.getServerId();
                line.title = notification.getTitle();
                line.content = notification.getContent();
                line.time = notification.getPublishTime();
                vo.notifyList.add(line);
            }
            return vo;
        }

        /**
         * Customer lines are built by CustomerLineVoFactory with FOLLOW_TIME as the sort type, and
         * the server id is also copied onto the search line.
         */
        public static SearchResultVo forCustomers(List<Customer> customers) {
            SearchResultVo vo = new SearchResultVo();
            vo.customers = customers != null ? customers : new ArrayList<Customer>();
            vo.customerList = new ArrayList<SearchCustomerLineVo>();
            for (Customer customer : vo.customers) {
                if (customer == null) {
                    continue;
                }
                SearchCustomerLineVo line = new SearchCustomerLineVo();
                line.serverId = customer.serverId;
                line.customerLine = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer, CustomerSortType.FOLLOW_TIME);
                vo.customerList.add(line);
            }
            return vo;
        }

        /**
         * The creator id is set only when the task has a creator; otherwise createdById keeps its
         * default.
         */
        public static SearchResultVo fromTasks(List<Task> tasks) {
            SearchResultVo vo = new SearchResultVo();
            vo.taskList = new ArrayList<SearchTaskLineVo>();
            if (tasks != null) {
                for (Task task : tasks) {
                    if (task == null) {
                        continue;
                    }
                    SearchTaskLineVo line = new SearchTaskLineVo();
                    line.serverId = task.serverId;
                    line.content = task.taskContent;
                    line.status = task.taskStatue;
                    line.finishedTime = task.finishTime;
                    line.dueTime = task.deadTime;
                    line.priority = task.priority;
                    if (task.creator != null) {
                        line.createdById = task.creator.serverId;
                    }
                    vo.taskList.add(line);
                }
            }
            return vo;
        }

        /**
         * serverId and cloudId both take the cloud's server id, file type and file info are copied
         * only when CloudLineVoFactory returned a line, and every line gets the same flagged
         * value.
         */
        public static SearchResultVo forClouds(boolean companyPower, List<Cloud> clouds) {
            SearchResultVo vo = new SearchResultVo();
            vo.cloudList = new ArrayList<SearchCloudLineVo>();
            if (clouds != null) {
                for (Cloud cloud : clouds) {
                    if (cloud == null) {
                        continue;
                    }
                    SearchCloudLineVo line = new SearchCloudLineVo();
                    line.serverId = cloud.serverId;
                    line.cloudId = cloud.serverId;
                    line.name = cloud.name;
                    line.updateTime = cloud.updatedTime;
                    line.cloudLine = CloudLineVo.CloudLineVoFactory.fromCloud(cloud);
                    if (line.cloudLine != null) {
                        line.cloudType = line.cloudLine.fileType;
                        line.annexViewItem = line.cloudLine.fileInfo;
                    }
                    // files of the company space can only be flagged by users with company rights
                    line.flagged = companyPower;
                    vo.cloudList.add(line);
                }
            }
            return vo;
        }

        public static SearchResultVo fromSchedules(List<Schedule> schedules) {
            SearchResultVo vo = new SearchResultVo();
            vo.scheduleList = new ArrayList<SearchScheduleLineVo>();
            if (schedules != null) {
                for (Schedule schedule : schedules) {
                    if (schedule == null) {
                        continue;
                    }
                    SearchScheduleLineVo line = new SearchScheduleLineVo();
                    line.serverId = schedule.serverId;
                    // A schedule without an attachment shows empty text rather than null.
                    line.content = schedule.attachmentVo != null ? schedule.attachmentVo.text : "";
                    // An invalid schedule is shown as finished.
                    line.finished = !schedule.valid;
                    line.nextScheduleTime = schedule.nextScheduleTime;
                    line.mdtime = schedule.updatedTime;
                    line.repeatType = schedule.repeatType;
                    line.weekDays = schedule.repeatWeekdays;
                    // A repeat end time above zero wins over the plain end time. Example:
                    // repeatEndTime 0 and endTime 1700 give 1700, and repeatEndTime 1800 gives
                    // 1800.
                    line.endTime = schedule.repeatEndTime > 0 ? schedule.repeatEndTime : schedule.endTime;
                    vo.scheduleList.add(line);
                }
            }
            return vo;
        }

        /**
         * Every report, null included, goes to WrkReportConverter.fromReport with true as the
         * second argument; a line is added only when that call returns a report view.
         */
        public static SearchResultVo ofReports(List<WrkReport> reports) {
            SearchResultVo vo = new SearchResultVo();
            vo.workReportList = new ArrayList<SearchWrkReportLineVo>();
            if (reports != null) {
                for (WrkReport report : reports) {
                    WrkReportVo reportVo = WrkReportVo.WrkReportConverter.fromReport(report, true);
                    if (reportVo != null) {
                        SearchWrkReportLineVo line = new SearchWrkReportLineVo();
                        line.report = reportVo;
                        vo.workReportList.add(line);
                    }
                }
            }
            return vo;
        }

        /**
         * Each non-null leg work triggers a CustomerService.queryCustomer call; when no customer
         * comes back, the name stays null while the customer server id is still set.
         */
        public static SearchResultVo forLegWorks(List<LegWork> legWorks) {
            SearchResultVo vo = new SearchResultVo();
            vo.legWorkItems = legWorks != null ? legWorks : new ArrayList<LegWork>();
            vo.legworkList = new ArrayList<SearchLegworkLineVo>();
            for (LegWork legWork : vo.legWorkItems) {
                if (legWork == null) {
                    continue;
                }
                SearchLegworkLineVo line = new SearchLegworkLineVo();
                line.serverId = legWork.serverId;
                line.lwTime = legWork.lwtime;
                line.customerServerId = legWork.customerId;
                Customer customer = CustomerService.queryCustomer(legWork.customerId);
                line.customerName = customer != null ? customer.name : null;
                vo.legworkList.add(line);
            }
            return vo;
        }

        /**
         * Expense lines take the creator both as an id and as the contact
         * ContactService.getContact returns for it, and the process instance id goes into
         * serverId2.
         */
        public static SearchResultVo forExpenses(List<ProcessListResponse.ProcessListItem> items) {
            SearchResultVo vo = new SearchResultVo();
            vo.expenseItems = items != null ? items : new ArrayList<ProcessListResponse.ProcessListItem>();
            vo.expenseList = new ArrayList<SearchExpenseLineVo>();
            for (ProcessListResponse.ProcessListItem item : vo.expenseItems) {
                if (item == null) {
                    continue;
                }
                SearchExpenseLineVo line = new SearchExpenseLineVo();
                line.title = item.reimTitle;
                line.amount = item.totalAmount;
                line.createdTime = item.submitTime;
                line.createdById = item.startUserId;
                line.createBy = ContactService.getContact(item.startUserId);
                line.serverId2 = item.processInstId;
                vo.expenseList.add(line);
            }
            return vo;
        }

        /**
         * The customer embedded in the opportunity is used when present, so the CustomerService
         * lookup by custSid happens only for opportunities without one.
         */
        public static SearchResultVo fromSalesOpps(List<SalesOpp> salesOpps) {
            SearchResultVo vo = new SearchResultVo();
            vo.salesOpps = salesOpps != null ? salesOpps : new ArrayList<SalesOpp>();
            vo.salesOppList = new ArrayList<SearchSalesOppLineVo>();
            for (SalesOpp salesOpp : vo.salesOpps) {
                if (salesOpp == null) {
                    continue;
                }
                SearchSalesOppLineVo line = new SearchSalesOppLineVo();
                line.serverId = salesOpp.serverId;
                line.content = salesOpp.content;
                line.updatedTime = salesOpp.updatedTime;
                line.customerServerId = salesOpp.custSid;
                Customer customer = salesOpp.customer != null ? salesOpp.customer : CustomerService.queryCustomer(salesOpp.custSid);
                line.customerName = customer != null ? customer.name : null;
                line.salePrice = salesOpp.salePrice;
                vo.salesOppList.add(line);
            }
            return vo;
        }

        /** items are the CrmContractLineVo the contract search delivers. */
        public static SearchResultVo forContracts(List items) {
            SearchResultVo vo = new SearchResultVo();
            vo.contractList = new ArrayList<SearchContractLineVo>();
            if (items != null) {
                for (Object item : items) {
                    if (!(item instanceof CrmContractLineVo) || ((CrmContractLineVo) item).contract == null) {
                        continue;
                    }
                    CrmContractLineVo contractLine = (CrmContractLineVo) item;
                    Customer customer = contractLine.customer;
                    vo.contractList.add(new SearchContractLineVo(contractLine.contract.serverId, contractLine.contract.title,
                            customer != null ? customer.name : null, contractLine.contract.startTime,
                            customer != null && customer.isDelete == IsDelete.YES));
                }
            }
            return vo;
        }

        /** items are the CrmProductLineVo the product search delivers. */
        public static SearchResultVo forProducts(List items, ProductSearchExtra extra) {
            SearchResultVo vo = new SearchResultVo();
            vo.productList = new ArrayList<SearchProductLineVo>();
            if (items != null) {
                for (Object item : items) {
                    if (item instanceof CrmProductLineVo) {
                        SearchProductLineVo line = new SearchProductLineVo();
                        line.product = (CrmProductLineVo) item;
                        line.productType = extra != null ? extra.getSubType() : 0;
                        vo.productList.add(line);
                    }
                }
            }
            return vo;
        }
    }
}
