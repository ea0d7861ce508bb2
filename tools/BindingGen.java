/*
 * Reads every XML layout in a directory, collects the ids its views declare along with each view's
 * Java class, and writes one Java source per layout that implements androidx ViewBinding. main
 * drives the run: type maps a tag to a class, ids walks the tree, and camel turns layout and id
 * names into class and field names. Each generated class looks up every collected id when it is
 * constructed, and it throws NullPointerException naming the first id it cannot find. Layouts
 * whose root is merge get no class.
 */
import java.io.File;
import java.nio.file.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/** View binding classes for res/layout/*.xml: java BindingGen.java <layout dir> <out dir> <R package> */
public class BindingGen {
    /**
     * Splits on underscores and drops empty pieces, then upper-cases the first letter of each
     * piece, except the first piece when up is false. For example, ("activity_main", true) gives
     * "ActivityMain" and ("btn_ok", false) gives "btnOk".
     */
    static String camel(String s, boolean up) {
        StringBuilder b = new StringBuilder();
        for (String p : s.split("_")) if (!p.isEmpty()) {
            b.append(up || b.length() > 0 ? Character.toUpperCase(p.charAt(0)) : p.charAt(0)).append(p.substring(1));
        }
        return b.toString();
    }

    /**
     * Dotted tags are custom views and stay as written. For example, "TextView" becomes
     * "android.widget.TextView".
     */
    static String type(String tag) {
        if (tag.contains(".")) return tag;
        if (Set.of("View", "ViewStub", "SurfaceView", "TextureView").contains(tag)) return "android.view." + tag;
        return (tag.equals("WebView") ? "android.webkit." : "android.widget.") + tag;
    }

    /**
     * Walks the tree in document order. A missing android:id reads as "", so that element adds
     * nothing. putIfAbsent keeps the first tag seen for a repeated id, and "@+id/btn_ok" is stored
     * as "btn_ok".
     */
    static void ids(Element e, Map<String, String> out) {
        String id = e.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) out.putIfAbsent(id.substring(id.indexOf('/') + 1), type(e.getTagName()));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Include and fragment elements are skipped along with their subtrees, so their own
            // ids are not collected either. Only the root is always visited.
            if (n instanceof Element c && !Set.of("include", "fragment").contains(c.getTagName())) ids(c, out);
        }
    }

    /**
     * The arguments are the layout directory, the output root and the R package. For the package
     * "com.example.app", files go under out/com/example/app/databinding.
     */
    public static void main(String[] a) throws Exception {
        String pkg = a[2] + ".databinding";
        Path out = Files.createDirectories(Path.of(a[1], pkg.split("\\.")));
        // listFiles gives null when the path is not a directory, so the run stops with
        // NullPointerException.
        for (File f : Objects.requireNonNull(new File(a[0]).listFiles((d, n) -> n.endsWith(".xml")))) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
            if (root.getTagName().equals("merge")) continue;
            // For example, "activity_main.xml" gives the layout name "activity_main" and the class
            // name "ActivityMainBinding".
            String layout = f.getName().replace(".xml", ""), cls = camel(layout, true) + "Binding", rt = type(root.getTagName());
            Map<String, String> ids = new LinkedHashMap<>();
            ids(root, ids);
            StringBuilder fields = new StringBuilder(), init = new StringBuilder();
            // The map keeps insertion order, so fields and lookups follow the order of the layout.
            ids.forEach((id, t) -> {
                fields.append("  public final ").append(t).append(' ').append(camel(id, false)).append(";\n");
                init.append("    ").append(camel(id, false)).append(" = (").append(t).append(") find(v, R.id.").append(id)
                    .append(", \"").append(id).append("\");\n");
            });
            // inflate never lets the inflater attach the view; when attach is true it adds the
            // view itself, so attach needs a non-null parent. bind casts the root view to the
            // layout's root type.
            Files.writeString(out.resolve(cls + ".java"), "package " + pkg + ";\n\nimport android.view.*;\nimport " + a[2] + ".R;\n\n"
                + "public final class " + cls + " implements androidx.viewbinding.ViewBinding {\n  private final " + rt + " rootView;\n" + fields
                + "\n  private " + cls + "(View v) {\n" + init + "    rootView = (" + rt + ") v;\n  }\n\n"
                + "  @Override public " + rt + " getRoot() { return rootView; }\n\n"
                + "  public static " + cls + " inflate(LayoutInflater i) { return inflate(i, null, false); }\n\n"
                + "  public static " + cls + " inflate(LayoutInflater i, ViewGroup parent, boolean attach) {\n"
                + "    View v = i.inflate(R.layout." + layout + ", parent, false);\n    if (attach) parent.addView(v);\n    return bind(v);\n  }\n\n"
                + "  public static " + cls + " bind(View v) { return new " + cls + "(v); }\n\n"
                + "  private static View find(View v, int id, String name) {\n    View r = v.findViewById(id);\n"
                + "    if (r == null) throw new NullPointerException(\"Missing required view with ID: \" + name);\n    return r;\n  }\n}\n");
        }
    }
}
