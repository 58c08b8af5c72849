// { "framework": "Vue" }
/* minimal placeholder page: loginRegister */
module.exports = {
  template: '<div><text>登录注册</text></div>'
};
