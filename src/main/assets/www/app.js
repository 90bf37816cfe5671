// The globals the native side calls, shared by the launch pages.

// Called by MainActivity with the deep link's app-argument.
function handleOpenURL(url) {
    document.getElementById("link").textContent = url;
}
// Called by the EmailComposer plugin when the mail activity returns.
var EmailComposer = {
    _didFinishWithResult: function (resultCode) {
        console.log("EmailComposer result " + resultCode);
    }
};
