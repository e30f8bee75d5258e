/*
 * Extends a jsoup element with a list of other elements registered through track, and keeps that
 * list in step when this element's children are removed or when the element is cloned.
 */
package app.dom;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class TrackedElement extends Element {
    private Elements tracked = new Elements();
    public TrackedElement(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    @Override
    protected void removeChild(Node node) {
        super.removeChild(node);
        // A removed child is also dropped from the tracked list, so that list never keeps a child
        // this element no longer holds.
        tracked.remove(node);
    }

    public TrackedElement track(Element element) {
        tracked.add(element);
        return this;
    }

    @Override
    public TrackedElement clone() {
        TrackedElement clone = (TrackedElement) super.clone();
        // The clone gets its own list, so later track calls on either copy leave the other copy
        // unchanged.
        clone.tracked = new Elements(tracked);
        return clone;
    }
}
