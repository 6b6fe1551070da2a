/*
 * Page side of the light app JS bridge (read by webapp/BridgeWebViewClient and injected into
 * trusted pages once they have loaded).
 *
 * Page -> app: KoudaiJSBridge.invoke(func, params, callback) queues
 *   {func, params (JSON text), __callback_id, __msg_type: "invoke"} and asks the app to fetch the
 *   queue (koudai://dispatch_message/); the app calls _fetchQueue(), which hands the queue over as
 *   koudai://fetchQueue/<base64 of a JSON array of JSON texts>.
 * App -> page: _handleMessageFromApp(msg) with success, errCode, msg, __msg_type, __callback_id,
 *   __eventname, __params, __is_end. "invoke" answers go to the call's callback (kept while
 *   __is_end is false); "event" messages go to the handlers given to KoudaiJSBridge.on(name, fn).
 */
(function () {
    if (window.KoudaiJSBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var handlers = {};
    var nextId = 1;
    var frame = null;

    function requestFetch() {
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.documentElement.appendChild(frame);
        }
        frame.src = 'koudai://dispatch_message/';
    }

    function toBase64(text) {
        return window.btoa(unescape(encodeURIComponent(text)));
    }

    var bridge = {
        lastEvents: {},
        invoke: function (func, params, callback) {
            var id = 'cb_' + (nextId++) + '_' + new Date().getTime();
            if (typeof callback === 'function') {
                callbacks[id] = callback;
            }
            var text = typeof params === 'string' ? params : JSON.stringify(params || {});
            queue.push(JSON.stringify({func: func, params: text, __callback_id: id, __msg_type: 'invoke'}));
            requestFetch();
            return id;
        },
        on: function (eventName, handler) {
            (handlers[eventName] = handlers[eventName] || []).push(handler);
        },
        off: function (eventName, handler) {
            var list = handlers[eventName] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!handler || list[i] === handler) {
                    list.splice(i, 1);
                }
            }
        },
        _fetchQueue: function () {
            if (queue.length === 0) {
                return;
            }
            var data = toBase64(JSON.stringify(queue));
            queue = [];
            if (!frame) {
                requestFetch();
            }
            frame.src = 'koudai://fetchQueue/' + data;
        },
        _handleMessageFromApp: function (msg) {
            if (typeof msg === 'string') {
                msg = JSON.parse(msg);
            }
            var result = {
                success: msg.success,
                errCode: msg.errCode,
                msg: msg.msg,
                params: msg.__params,
                isEnd: msg.__is_end !== false
            };
            if (msg.__msg_type === 'event') {
                // sys:init comes right after injection; pages that register later read it here.
                bridge.lastEvents[msg.__eventname] = result;
                var list = (handlers[msg.__eventname] || []).slice();
                for (var i = 0; i < list.length; i++) {
                    list[i](result);
                }
                return;
            }
            var callback = callbacks[msg.__callback_id];
            if (result.isEnd) {
                delete callbacks[msg.__callback_id];
            }
            if (callback) {
                callback(result);
            }
        }
    };
    window.KoudaiJSBridge = bridge;
})();
