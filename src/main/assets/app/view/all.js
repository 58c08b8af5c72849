// { "framework": "Vue" }
/* minimal placeholder page: all */
module.exports = {
  template: '<div><text>全部</text></div>'
};
