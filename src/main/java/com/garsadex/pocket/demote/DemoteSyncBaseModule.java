/*
 * Base class for a module that refreshes one cached setting in the background. Its constructor
 * fixes the op code and the ConfigCache through two abstract calls. buildSyncParam serialises a
 * request and records its request id against that op in RequestIdPool. handleResponse later claims
 * only responses whose op matches, parses them with Wire into the class named by the second type
 * argument, and sends the result either through toCallbackInfo to the cache or, when no cache
 * exists, to consumeRsp.
 */
package com.garsadex.pocket.demote;

import android.util.Log;

import com.garsadex.pocket.agent.param.RequestAgentParam;
import com.garsadex.pocket.agent.sync.RequestIdPool;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.service.ConfigCache;
import com.garsadex.pocket.log.AppLogger;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 后台更新请求模块的基类
 *
 * @param <PbReq> 请求类型
 * @param <PbRsp> 响应类型
 *
 * <br/>
 * 最小请求更新
 * <li/>
 * 需要申请op，string，和三个方法，<br/>
 * {@link #createRequest()}<br/>
 * {@link #consumeRsp(com.squareup.wire.Message)}<br/>
 * {@link #toCallbackInfo(com.squareup.wire.Message)}
 */
public abstract class DemoteSyncBaseModule<PbReq extends Message, PbRsp extends Message> {

    /**
     * 请求op
     */
    private int opCode;

    private ConfigCache service;

    public DemoteSyncBaseModule() {
        // These overridable calls run before subclass constructors and field initialisers, so
        // implementations must return values that do not depend on subclass instance state.
        this.opCode = defaultOpCode();
        this.service = getService();
    }

    /**
     * 提供获取ConfigCache的方法
     */
    protected abstract ConfigCache getService();

    /**
     * 默认的opCode
     */
    protected abstract int defaultOpCode();

    /**
     * 创建请求
     */
    protected abstract PbReq createRequest();

    /**
     * 如果不存在ConfigCache 的时候，使用当前类来消化网络请求
     */
    protected abstract void consumeRsp(PbRsp rsp);

    /**
     * 让子类实现，从pbResponse 构造 CallbackInfo,方便ConfigCache进行处理
     */
    protected abstract CallbackInfo toCallbackInfo(PbRsp rsp);

    /**
     * 获取当前的op
     */
    public int getOpCode() {
        return opCode;
    }

    /**
     * 处理响应
     *
     * @return 是否处理
     */
    public final boolean handleResponse(int op, byte[] bufRsp) {
        boolean isHandled = false;
        if (opCode != op) {
            return isHandled;
        }

        try {
            // Index 1 picks the PbRsp argument from the subclass's generic declaration, for
            // example PB_WtSyncRsp for the ordinary work-track module.
            Class<PbRsp> clazz = (Class<PbRsp>) getTypeArgument(1);
            Wire wire = new Wire();
            PbRsp pbRsp = wire.parseFrom(bufRsp, clazz);
            if (service != null) {
                try {
                    CallbackInfo info = toCallbackInfo(pbRsp);
                    service.handleCallbackInfo(info);
                    isHandled = true;
                } catch (Exception e) {
                    String msg = "将网络回来的rsp转化为callbackInfo，并且在传入缓存模型处理是出错了  具体错误为：" +
                            Log.getStackTraceString(e);
                    Log.e(getLogTag(), msg);
                    AppLogger.error(getLogTag(), msg);
                    // A failure after parsing still counts as handled, so dispatch stops at this
                    // module instead of offering the bytes to other modules.
                    isHandled = true;
                }
            } else {
                consumeRsp(pbRsp);
                isHandled = true;
            }
        } catch (Exception e) {
            String msg = "处理网络回来的rsp发生错误  具体错误为：" + Log.getStackTraceString(e);
            Log.e(getLogTag(), msg);
            AppLogger.error(getLogTag(), msg);
            // Failures caught here, including parse errors, report false, which lets
            // DemoteSyncService try the remaining modules.
            isHandled = false;
        }

        return isHandled;
    }

    /**
     * 构建同步请求参数
     */
    public final RequestAgentParam.AgentParamItem buildSyncParam() {
        RequestAgentParam.AgentParamItem item = new RequestAgentParam.AgentParamItem();
        // A non-null buildMessage from the cache takes precedence; createRequest is used only when
        // the cache is absent or supplies nothing.
        if (service != null && service.buildMessage() != null) {
            //如果实现了ConfigCache 的实现
            item.data = service.buildMessage().toByteArray();
        } else {
            PbReq pbReq = createRequest();
            item.data = pbReq.toByteArray();
        }

        item.op = opCode;
        item.requestId = RequestIdPool.getInstance().allocateId(opCode);
        // The id-to-op mapping must be stored before the request is sent, because the callback
        // resolves each response's op from this pool by request id.
        RequestIdPool.getInstance().put(item.requestId, opCode);
        return item;
    }

    /**
     * 获取父类泛型参数的实际类型
     */
    public final Class getTypeArgument(int index) {
        Type superClass = getClass().getGenericSuperclass();
        Type type = null;
        if (superClass instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) superClass).getActualTypeArguments();
            // Negative or too-large indexes throw; with two type parameters, only 0 and 1 are
            // valid.
            if (index >= params.length || index < 0) {
                throw new RuntimeException("Index outof bounds");
            }
            type = params[index];
            if (!(type instanceof Class)) {
                return Object.class;
            }
            return (Class) type;
        } else {
            return Object.class;
        }
    }

    @Override
    public String toString() {
        return "RecessivitySyncBaseModule{" +
                "op=" + opCode +
                '}';
    }

    public String getLogTag() {
        return getClass().getName();
    }
}
