// { "framework": "Vue" }
/* minimal placeholder page: wxLoginTip */
module.exports = {
  template: '<div><text>微信登录</text></div>'
};
