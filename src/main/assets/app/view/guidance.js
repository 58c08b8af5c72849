// { "framework": "Vue" }
/* minimal placeholder page: guidance */
module.exports = {
  template: '<div><text>引导页</text></div>'
};
