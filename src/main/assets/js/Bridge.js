// The reader's page bridge. ssReader.getRangyFromRangeCfi turns a CFI range of the page (as
// search-bridge.js makes them) into a highlight in rangy's text form
// "type:textContent|start$end$id$class$", counted in characters of the body's text.
var ssReader = {
    textOffset: function (node, offset) {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var count = 0;
        while (walker.nextNode()) {
            if (walker.currentNode === node) {
                return count + offset;
            }
            count += walker.currentNode.textContent.length;
        }
        return count;
    },

    getRangyFromRangeCfi: function (style, cfi) {
        // The package part of the CFI is not this page's to know; the interpreter skips it.
        var range = EPUBcfi.getRangeTargetElements("epubcfi(/6/2!" + cfi + ")", document);
        var start = this.textOffset(range.startElement, range.startOffset || 0);
        var end = this.textOffset(range.endElement, range.endOffset || 0);
        return "type:textContent|" + start + "$" + end + "$1$" + style + "$";
    }
};
