package mcmc.utils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.jdom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Reads the element declarations of a DTD file, as Xerces reports them, and answers from their
 * content models: the declared names, the likely root, the valid children of an element, where a
 * new child goes among its siblings, and new elements built with their required children.
 */
public class DTDParse
{
 private boolean available = false;
 /** Declared element names, in declaration order. */
 private ArrayList names = new ArrayList();
 /** Content model of each declared element: EMPTY, ANY or a parenthesised group. */
 private HashMap models = new HashMap();

 public DTDParse() {}

 public DTDParse(String path)
  {
   setDTD(path);
  }

 /**
  * Parses a one-element document whose DOCTYPE points at the DTD file, so that Xerces reads the
  * whole DTD and reports each element declaration.
  */
 public boolean setDTD(String path)
  {
   names.clear();
   models.clear();
   available = false;
   try
    {
     String uri = new File(path).toURI().toString();
     InputSource source = new InputSource(new StringReader(
       "<!DOCTYPE dtdparse SYSTEM \"" + uri + "\"><dtdparse/>"));
     source.setSystemId(uri);
     SAXParser parser = new SAXParser();
     parser.setProperty("http://xml.org/sax/properties/declaration-handler",
       new DefaultHandler2()
        {
         public void elementDecl(String name, String model)
          {
           if (!models.containsKey(name)) names.add(name);
           models.put(name, model);
          }
        });
     parser.parse(source);
     available = true;
    }
   catch (Exception ex)
    {
     System.out.println("DTDParse: " + ex.toString());
     names.clear();
     models.clear();
    }
   return available;
  }

 public boolean isAvailable()
  {
   return available;
  }

 public Object[] getAllElementNames()
  {
   return names.toArray();
  }

 /**
  * The one declared element that no other element's content model names, or null when there is
  * not exactly one.
  */
 public String getRootElementName()
  {
   ArrayList candidates = new ArrayList(names);
   for (int i = 0; i < names.size(); i++)
    {
     List named = modelNames((String) names.get(i));
     // An element that names itself is still a candidate.
     named.remove(names.get(i));
     candidates.removeAll(named);
    }
   return candidates.size() == 1 ? (String) candidates.get(0) : null;
  }

 /**
  * Names the element's content model allows as children, in model order and each once. ANY allows
  * every declared name.
  */
 public Object[] getValidChildren(Element elm)
  {
   if ("ANY".equals(models.get(elm.getName())))
     return getAllElementNames();
   return modelNames(elm.getName()).toArray();
  }

 /**
  * Index among parent's element children for a new child called name: after every existing child
  * that the content model puts before or at name. A name the model does not hold goes last.
  */
 public int getChildPosition(Element parent, String name)
  {
   List order = modelNames(parent.getName());
   List children = parent.getChildren();
   int rank = order.indexOf(name);
   if (rank < 0) return children.size();
   int pos = 0;
   for (int i = 0; i < children.size(); i++)
    {
     int r = order.indexOf(((Element) children.get(i)).getName());
     if (r >= 0 && r <= rank) pos = i + 1;
    }
   return pos;
  }

 /**
  * A new element with the children its content model requires, each built the same way.
  */
 public Element buildElement(String name)
  {
   return buildElement(name, new ArrayList());
  }

 private Element buildElement(String name, ArrayList building)
  {
   Element elm = new Element(name);
   // A name that requires itself again stops here.
   if (building.contains(name)) return elm;
   building.add(name);
   Particle model = parseModel(name);
   if (model != null)
    {
     ArrayList required = new ArrayList();
     model.required(required);
     for (int i = 0; i < required.size(); i++)
       elm.addContent(buildElement((String) required.get(i), building));
    }
   building.remove(building.size() - 1);
   return elm;
  }

 /** Element names in the content model of the named element, in model order, each once. */
 private List modelNames(String name)
  {
   ArrayList list = new ArrayList();
   Particle model = parseModel(name);
   if (model != null) model.names(list);
   return list;
  }

 /** The content model as a tree of particles; null for EMPTY, ANY and undeclared names. */
 private Particle parseModel(String name)
  {
   String model = (String) models.get(name);
   if (model == null || !model.startsWith("(")) return null;
   return new Particle(model, new int[] {0});
  }

 /**
  * One particle of a content model: an element name or a group, with its occurrence mark. The
  * model comes from Xerces with its parameter entities resolved and its white space removed.
  */
 static class Particle
  {
   String name = null;
   ArrayList items = new ArrayList();
   boolean choice = false;
   char occurs = ' ';

   Particle(String model, int[] at)
    {
     if (model.charAt(at[0]) == '(')
      {
       at[0]++;
       while (model.charAt(at[0]) != ')')
        {
         items.add(new Particle(model, at));
         char c = model.charAt(at[0]);
         if (c == '|') choice = true;
         if (c == '|' || c == ',') at[0]++;
        }
       at[0]++;
      }
     else
      {
       int start = at[0];
       while (at[0] < model.length() && "(),|?*+".indexOf(model.charAt(at[0])) < 0) at[0]++;
       name = model.substring(start, at[0]);
      }
     if (at[0] < model.length() && "?*+".indexOf(model.charAt(at[0])) >= 0)
       occurs = model.charAt(at[0]++);
    }

   void names(List list)
    {
     if (name != null)
      {
       if (!name.startsWith("#") && !list.contains(name)) list.add(name);
      }
     for (int i = 0; i < items.size(); i++)
       ((Particle) items.get(i)).names(list);
    }

   /** Names with no ? or * in model order; of a choice, its first alternative. */
   void required(List list)
    {
     if (occurs == '?' || occurs == '*') return;
     if (name != null)
      {
       if (!name.startsWith("#")) list.add(name);
      }
     else if (choice)
       ((Particle) items.get(0)).required(list);
     else
       for (int i = 0; i < items.size(); i++)
         ((Particle) items.get(i)).required(list);
    }
  }
}
