// JS side of the WebView bridge. Java -> page: WebViewJavascriptBridge._handleMessageFromJava(json).
// Page -> Java: window.web.handleMessageFromJs(data, responseId, responseData, callbackId, handlerName),
// the prompt pipe that JsBridge.getPipe() defines.
(function () {
    if (window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._handleMessageFromJava) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uid = 0;

    function toJava(data, responseId, responseData, callbackId, handlerName) {
        window.web.handleMessageFromJs(data, responseId, responseData, callbackId, handlerName);
    }

    function callHandler(action, params, callback) {
        var callbackId = null;
        if (callback) {
            callbackId = 'js_cb_' + (++uid);
            callbacks[callbackId] = callback;
        }
        toJava(JSON.stringify({action: action, params: params}), null, null, callbackId, null);
    }

    function registerHandler(name, handler) {
        handlers[name] = handler;
    }

    function _handleMessageFromJava(messageJSON) {
        var message = typeof messageJSON === 'string' ? JSON.parse(messageJSON) : messageJSON;
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var handler = handlers[message.handlerName];
        var respond = function (responseData) {
            if (message.callbackId) {
                toJava(null, message.callbackId, JSON.stringify(responseData === undefined ? {} : responseData), null, null);
            }
        };
        if (handler) {
            handler(message.data, respond);
        } else {
            respond({bridgeErrorCode: -10003, name: 'BridgeError', message: 'no handler ' + message.handlerName});
        }
    }

    registerHandler('testBridge', function (data, respond) {
        respond(true);
    });

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        actionList: window.web && window.web.actionList,
        _handleMessageFromJava: _handleMessageFromJava
    };
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    document.dispatchEvent(ready);
})();
