// { "framework": "Vue" }
/* minimal placeholder page: mine */
module.exports = {
  template: '<div><text>我的</text></div>'
};
