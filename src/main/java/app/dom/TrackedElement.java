package app.dom;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.i_2;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class TrackedElement extends Element {
    private final Elements tracked = new Elements();
    public TrackedElement(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    @Override
    protected void I(i_2 node) {
        super.I(node);
        tracked.remove(node);
    }

    public TrackedElement track(Element element) {
        tracked.add(element);
        return this;
    }

    @Override
    public TrackedElement clone() {
        return (TrackedElement) super.clone();
    }
}
