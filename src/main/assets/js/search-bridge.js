// The reader's search script, loaded into a chapter by the search handlers (SearchTextOffsetHandler,
// SearchHighlightHandler): window.find locates the text, case-sensitive as the handlers count it;
// readium-cfi (EPUBcfi) describes each match as a locator
// {href, locations: {cfi}, text: {before, highlight, after}, title, cfiTextContent}.
function locatorOfRange(range) {
    var text = range.startContainer.textContent || "";
    return {
        href: "",
        locations: {
            cfi: EPUBcfi.generateCharOffsetRangeComponent(range.startContainer, range.startOffset,
                range.endContainer, range.endOffset)
        },
        text: {
            before: text.substring(Math.max(0, range.startOffset - 50), range.startOffset),
            highlight: range.toString(),
            after: text.substring(range.endOffset, range.endOffset + 50)
        },
        title: document.title,
        cfiTextContent: range.startContainer.parentNode.textContent
    };
}

// Every match of the text in the page, in reading order.
function findLocators(text) {
    var locators = [];
    var selection = window.getSelection();
    selection.removeAllRanges();
    while (window.find(text, true, false, false, false, false, false)) {
        locators.push(locatorOfRange(selection.getRangeAt(0)));
    }
    selection.removeAllRanges();
    return locators;
}

function getLocatorsUsingWindowFind(text) {
    return findLocators(text);
}

function getHighlightsUsingWindowFind(text) {
    return findLocators(text);
}

// The whole body as one locator, for an offset that no match is near.
function getHtmlBodyLocator() {
    return {
        href: "",
        locations: {cfi: EPUBcfi.generateElementCFIComponent(document.body)},
        text: {before: "", highlight: "", after: ""},
        title: document.title,
        cfiTextContent: document.body.textContent.substring(0, 200)
    };
}
