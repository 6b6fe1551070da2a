/*
 * Wraps the template network calls: fetching group limit info, saving one template, querying
 * templates and deleting templates. Each public call creates an anonymous ProtoRequest2. Its
 * buildRequest fills a Wire protobuf request, and its parseResponse decodes the reply. A non-zero
 * result code goes to CallbackUtils.errorCallback; otherwise a converted value goes to
 * successCallback. Negative ints and non-positive ids mean "not set", so the matching protobuf
 * field stays null and is left out of the message. Private helpers convert between ComTemplate and
 * PB_Template in both directions. Query building and query reply parsing are public so other code
 * can reuse them.
 */
package com.garsadex.pocket.common.business.template;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.protobuf.PB_TPDelTemplatesReq;
import com.garsadex.pocket.protobuf.PB_TPDelTemplatesRsp;
import com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosReq;
import com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosRsp;
import com.garsadex.pocket.protobuf.PB_TPGetTemplatesReq;
import com.garsadex.pocket.protobuf.PB_TPGetTemplatesRsp;
import com.garsadex.pocket.protobuf.PB_TPLimitGidInfo;
import com.garsadex.pocket.protobuf.PB_TPSetTemplateReq;
import com.garsadex.pocket.protobuf.PB_TPSetTemplateRsp;
import com.garsadex.pocket.protobuf.PB_Template;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemplateApi {

    /**
     * Asks for the group limit entries of a module. On success the callback receives a
     * List<TemplateGroupLimit>, which is empty when the reply carries none. For example, module -1
     * and id 0 send a request with neither module nor id set.
     */
    public static void fetchLimitGidInfos(final int module, final int moduleType, final long id, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_TPGetLimitGidInfosReq req = new PB_TPGetLimitGidInfosReq();
                if (module >= 0) {
                    req.module = module;
                }
                if (id > 0) {
                    req.id = id;
                }
                if (moduleType >= 0) {
                    req.module_type = moduleType;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
                PB_TPGetLimitGidInfosRsp rsp = new Wire().parseFrom(buffer, PB_TPGetLimitGidInfosRsp.class);
                Integer err = rsp.result;
                // A missing result counts as success, the same as 0; only a present non-zero code
                // reaches the error callback.
                if (err != null && err.intValue() != 0) {
                    CallbackUtils.errorCallback(callback, err.intValue());
                } else {
                    CallbackUtils.successCallback(callback, toLimitGids(rsp.limit_gid_infos));
                }
            }
        }.send((short) 71, ProtocolCodes.TP_GET_LIMIT_GID_INFOS, callback);
    }

    /**
     * Sends one template to be stored, and the callback gets an IdVersion built from the id and
     * version in the reply. toPbTemplate sends id and version only when serverId is positive, so a
     * template without one goes out without either.
     */
    public static void saveTemplate(final ComTemplate template, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_TPSetTemplateReq req = new PB_TPSetTemplateReq();
                req.tp = toPbTemplate(template);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
                PB_TPSetTemplateRsp rsp = new Wire().parseFrom(buffer, PB_TPSetTemplateRsp.class);
                Integer err = rsp.result;
                if (err != null && err.intValue() != 0) {
                    CallbackUtils.errorCallback(callback, err.intValue());
                } else {
                    CallbackUtils.successCallback(callback, new IdVersion(rsp.id, rsp.version));
                }
            }
        }.send((short) 71, ProtocolCodes.TP_SET_TEMPLATE, callback);
    }

    /**
     * Queries templates. The filter and paging arguments become the request through
     * buildGetTemplatesRequest, and the reply is handled by onGetTemplatesResponse.
     */
    public static void getTemplates(final List<ComTemplate> list, final int type, final int module,
                                    final int moduleType, final long skip, final long limit, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                return buildGetTemplatesRequest(type, list, module, moduleType, skip, limit);
            }

            @Override
            public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
                onGetTemplatesResponse(buffer, callback);
            }
        }.send((short) 71, ProtocolCodes.TP_GET_TEMPLATES, callback);
    }

    /**
     * Deletes templates by id, and success carries no value. A null or empty list leaves the ids
     * field unset, so the request names no template.
     */
    public static void deleteTemplates(final List<Long> ids, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_TPDelTemplatesReq req = new PB_TPDelTemplatesReq();
                if (CollectionUtils.isNotEmpty(ids)) {
                    req.ids = ids;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
                PB_TPDelTemplatesRsp rsp = new Wire().parseFrom(buffer, PB_TPDelTemplatesRsp.class);
                Integer err = rsp.result;
                if (err != null && err.intValue() != 0) {
                    CallbackUtils.errorCallback(callback, err.intValue());
                } else {
                    CallbackUtils.successCallback(callback);
                }
            }
        }.send((short) 71, ProtocolCodes.TP_DEL_TEMPLATES, callback);
    }

    /**
     * Decodes a templates reply into a TemplateQueryResult. The templates are converted by
     * fromPbTemplates, which drops null entries and never yields null. The deleted ids are passed
     * on as received.
     */
    public static void onGetTemplatesResponse(ByteArrayInputStream buffer, Callback callback) throws IOException {
        PB_TPGetTemplatesRsp rsp = new Wire().parseFrom(buffer, PB_TPGetTemplatesRsp.class);
        Integer err = rsp.result;
        if (err != null && err.intValue() != 0) {
            CallbackUtils.errorCallback(callback, err.intValue());
        } else {
            TemplateQueryResult result = new TemplateQueryResult(fromPbTemplates(rsp.templates), rsp.del_ids);
            CallbackUtils.successCallback(callback, result);
        }
    }

    /**
     * Builds the query request, and each negative argument leaves its field unset. Only type 1
     * sends the caller's templates, reduced by toPbTemplates to id and version pairs. For example,
     * type 0 with a list still sends only type 0, and type -1 sends neither type nor templates.
     */
    public static Message buildGetTemplatesRequest(int type, List<ComTemplate> list, int module, int moduleType, long skip, long limit) {
        PB_TPGetTemplatesReq req = new PB_TPGetTemplatesReq();
        if (type >= 0) {
            if (type == 1) {
                req.templates = toPbTemplates(list);
            }
            req.type = type;
        }
        if (module >= 0) {
            req.module = module;
        }
        if (moduleType >= 0) {
            req.module_type = moduleType;
        }
        if (skip >= 0) {
            req.skip = skip;
        }
        if (limit >= 0) {
            req.limit = limit;
        }
        return req;
    }

    /**
     * Copies each limit entry, leaving gid, status and parentGid at 0 when the reply omits them. A
     * null input gives an empty list.
     */
    private static List<TemplateGroupLimit> toLimitGids(List<PB_TPLimitGidInfo> pbLimits) {
        List<TemplateGroupLimit> limits;
        if (pbLimits == null) {
            limits = new ArrayList<TemplateGroupLimit>();
        } else {
            limits = new ArrayList<TemplateGroupLimit>();
            for (PB_TPLimitGidInfo pbLimit : pbLimits) {
                TemplateGroupLimit limit = new TemplateGroupLimit();
                if (pbLimit.gid != null) {
                    limit.gid = pbLimit.gid;
                }
                if (pbLimit.status != null) {
                    limit.status = pbLimit.status;
                }
                if (pbLimit.parent_gid != null) {
                    limit.parentGid = pbLimit.parent_gid;
                }
                limits.add(limit);
            }
        }
        return limits;
    }

    /**
     * Converts a template for saving, or returns null for a null template. Id and version are set
     * together and only for a positive serverId, so a template without a server id is sent without
     * either.
     */
    private static PB_Template toPbTemplate(ComTemplate template) {
        PB_Template pbTemplate;
        if (template == null) {
            pbTemplate = null;
        } else {
            pbTemplate = new PB_Template();
            if (template.serverId > 0) {
                pbTemplate.id = template.serverId;
                pbTemplate.version = template.version;
            }
            if (template.did > 0) {
                pbTemplate.did = template.did;
            }
            if (template.module >= 0) {
                pbTemplate.module = template.module;
            }
            if (template.type >= 0) {
                pbTemplate.type = template.type;
            }
            pbTemplate.gids = template.groupIds;
            pbTemplate.attr = AttachmentConverter.toPbAttachment(template.attachment);

            // createdBy and updatedBy are strings locally but are sent as numeric ids. Only a
            // parsed value above zero is set, so an empty or non-positive value leaves create_pid
            // or modify_pid unset.
            long createPid = StringUtils.parseLong(template.createdBy, 0L);
            if (createPid > 0) {
                pbTemplate.create_pid = createPid;
            }
            long modifyPid = StringUtils.parseLong(template.updatedBy, 0L);
            if (modifyPid > 0) {
                pbTemplate.modify_pid = modifyPid;
            }
        }
        return pbTemplate;
    }

    /**
     * Reverse of toPbTemplate; any field absent from the reply keeps the ComTemplate default. It
     * also copies the creation and modification times, which toPbTemplate never sends, and turns
     * the numeric person ids back into strings.
     */
    private static ComTemplate fromPbTemplate(PB_Template pbTemplate) {
        ComTemplate template;
        if (pbTemplate == null) {
            template = null;
        } else {
            template = new ComTemplate();
            if (pbTemplate.id != null) {
                template.serverId = pbTemplate.id;
            }
            if (pbTemplate.did != null) {
                template.did = pbTemplate.did;
            }
            if (pbTemplate.module != null) {
                template.module = pbTemplate.module;
            }
            if (pbTemplate.type != null) {
                template.type = pbTemplate.type;
            }
            if (pbTemplate.version != null) {
                template.version = pbTemplate.version;
            }
            template.groupIds = pbTemplate.gids;
            template.attachment = AttachmentConverter.toAttachment(pbTemplate.attr);

            if (pbTemplate.create_pid != null) {
                template.createdBy = String.valueOf(pbTemplate.create_pid);
            }
            if (pbTemplate.create_time != null) {
                template.createdTime = pbTemplate.create_time;
            }
            if (pbTemplate.modify_pid != null) {
                template.updatedBy = String.valueOf(pbTemplate.modify_pid);
            }
            if (pbTemplate.modify_time != null) {
                template.updatedTime = pbTemplate.modify_time;
            }

        }
        return template;
    }

    /**
     * Builds the id and version list sent with a type 1 query. Templates without a positive
     * serverId are dropped. A version below zero leaves version unset, so a template with serverId
     * 5 and version -1 is sent as id 5 alone. A null list gives an empty one.
     */
    private static List<PB_Template> toPbTemplates(List<ComTemplate> templates) {
        List<PB_Template> pbTemplates;
        if (templates == null) {
            pbTemplates = new ArrayList<PB_Template>();
        } else {
            pbTemplates = new ArrayList<PB_Template>();
            for (ComTemplate template : templates) {
                if (template.serverId > 0) {
                    PB_Template pbTemplate = new PB_Template();
                    pbTemplate.id = template.serverId;
                    if (template.version >= 0) {
                        pbTemplate.version = template.version;
                    }
                    pbTemplates.add(pbTemplate);
                }
            }
        }
        return pbTemplates;
    }

    /**
     * Converts the reply's templates, skipping null entries; a null list gives an empty one.
     */
    private static List<ComTemplate> fromPbTemplates(List<PB_Template> pbTemplates) {
        List<ComTemplate> templates;
        if (pbTemplates == null) {
            templates = new ArrayList<ComTemplate>();
        } else {
            templates = new ArrayList<ComTemplate>();
            for (PB_Template pbTemplate : pbTemplates) {
                if (pbTemplate != null) {
                    templates.add(fromPbTemplate(pbTemplate));
                }
            }
        }
        return templates;
    }
}
