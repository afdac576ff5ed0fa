package com.lordara.iniplugin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps its own ordered key list, a line list that preserves file layout, and a value map. The
 * methods here never write to the inherited Properties table, so inherited methods not overridden
 * here see it empty.
 */
public class INIProperties extends Properties
{
    private Vector      names = new Vector();
    /**
     * Holds every line in file order: blank lines, '#' lines, other text, and for each property
     * only its bare key. save rebuilds "key=value" from that key.
     */
    private Vector      comments = new Vector();
    private HashMap     values = new HashMap();

    public INIProperties()
    {
        super();
    }

    /**
     * Constructor.
     *
     * @param pro properties
     */
    public INIProperties(Properties pro)
    {
        if(pro != null)
        {
            // Each copied key gets its own line in comments, so save and list write it.
            // A non-String key makes toArray throw ArrayStoreException.
            String[]    keys = (String[])pro.keySet().toArray(new String[0]);
            String      value = null;
            for(int i = 0; i < keys.length; i++)
            {
                // getProperty yields null for non-String values, so those entries are skipped.
                value = pro.getProperty(keys[i]);
                if(value != null)
                {
                    names.addElement(keys[i]);
                    comments.addElement(keys[i]);
                    values.put(keys[i], value);
                }
            }
        }
    }


    /**
     * get property
     *
     * @param   key
     * @return  value for the key. return null if no value
     */
    public String getProperty(String key)
    {
        return (String)values.get(key);
    }

    /**
     * get property
     *
     * @param   key
     * @param   defaultValue
     * @return  if no value for the key, return defaultValue
     */
    public String getProperty(String key, String defaultValue)
    {
        String value = (String)values.get(key);
        if(value == null)
            return defaultValue;

        return value;
    }

    /**
     * check key existance
     */
    public synchronized boolean containsKey(Object key)
    {
        return values.containsKey(key);
    }

    /**
     * check value existance
     */
    public synchronized boolean containsValue(Object value)
    {
        return values.containsValue(value);
    }


    /**
     * load
     *
     * @param inStream
     */
    public void load(InputStream inStream)
    {
        try {
            BufferedReader    reader = new BufferedReader(new InputStreamReader(inStream));

            String      line = null;
            int     pos = -1;
            String      name = null;
            String      value = null;

            while((line = reader.readLine()) != null)
            {
                line = line.trim();
                // Blank and '#' lines are kept as read so save can reproduce the layout.
                if(line.equals("") || line.charAt(0) == '#')
                {
                    // add a 'line' string
                    comments.addElement(line);
                }
                else if((pos = line.indexOf("=")) > 0)
                {
                    name = line.substring(0, pos);
                    value = line.substring(pos+1);
                    // A repeated key is listed twice in names and comments, but values keeps only
                    // the last value, which save then writes at both places.
                    names.addElement(name);

                    comments.addElement(name);

                    values.put(name, value);
                }
                else
                {
                    // add comment
                    comments.addElement(line);
                }
            }
            reader.close();
        }
        catch(Exception e) { e.printStackTrace(); }
    }


    public Enumeration propertyNames()
    {
        return names.elements();
    }

    /**
     * save
     *
     * @param outStream    Output stream
     */
    public void save(OutputStream outStream)
    {
        try {
            String      line = null;

            PrintWriter o = new PrintWriter(new OutputStreamWriter(outStream));

            for(int i = 0; i < comments.size(); i++)
            {
                line = (String)comments.elementAt(i);

                // Any text line equal to a known key gets "=value" appended. All other lines are
                // written unchanged.
                if(!line.equals("") &&
                  line.charAt(0) != '#' &&
                  names.indexOf(comments.elementAt(i)) >= 0)
                {
                    line = line+"="+(String)values.get(line);
                }
                o.println(line);
            }
            o.flush();
            // Closing the PrintWriter also closes the caller's stream.
            o.close();
        }
        catch(Exception e) { e.printStackTrace(); }
        
    }

    /**
     * store
     *
     * @param outStream    Output stream
     */
    public void store(OutputStream outStream)
    {
        // This one-argument overload writes the same layout as save, with no header or timestamp.
        save(outStream);
    }

    /**
     * list
     *
     * @param out Output stream
     */
    public void list(PrintWriter out)
    {
        try {
            String      line = null;

            for(int i = 0; i < comments.size(); i++)
            {
                line = (String)comments.elementAt(i);

                // Unlike save, list drops blank and '#' lines and leaves the writer open.
                if(!line.equals("") && line.charAt(0) != '#')
                {
                    if(names.indexOf(comments.elementAt(i)) >= 0)
                    {
                        line = line+"="+(String)values.get(line);
                    }
                    out.println(line);
                }
            }
            out.flush();
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Counts distinct keys, so a key repeated in the file counts once.
     */
    public int size()
    {
        return values.size();
    }


    /**
     * set property
     * append option with "none comment"
     *
     * @param   key
     * @param   value
     * @return  the stored value. return null on error
     */
    public Object setProperty(String key, String value)
    {
        return setProperty(key, value, null);
    }

    /**
     * set property
     *
     * @param   key
     * @param   value
     * @param   comment
     * @return  the stored value. return null on error
     */
    public Object setProperty(String key, String value, String comment)
    {
        try {
            String      prevLine = null;

            int i = 0;
            int     insertPos = -1;

            // Linear search over names. A null key throws here once names is non-empty, and the
            // method then returns null.
            for(i = 0; i < names.size(); i++)
            {
                if(key.equals((String)names.elementAt(i)))
                    break;
            }

            if(i == names.size())
            {
                // add property
                names.addElement(key);

                // A new key with a comment gets a blank line and then the '#' line above its key
                // line.
                if(comment != null)
                {
                    comments.addElement("");
                    comments.addElement("#"+comment);
                }

                comments.addElement(key);
            }
            else
            {
                if(comment != null)
                {
                    // insert comment
                    insertPos = comments.indexOf(names.elementAt(i));

                    // the first
                    if(insertPos == 0)
                    {
                        // A key on the first line gets its comment inserted above it with no blank
                        // line.
                        comments.insertElementAt("#"+comment, 0);
                    }
                    else
                    {
                        // if prev property key line has a comment.
                        prevLine = (String)comments.elementAt(insertPos-1);

                        if(!prevLine.equals("") &&
                            prevLine.charAt(0) == '#')
                        {
                            // A comment line directly above the key is replaced, not stacked.
                            comments.setElementAt("#"+comment, insertPos-1);
                        }
                        else
                        {
                            // insert a comment with a line
                            comments.insertElementAt("#"+comment, insertPos);
                            // insert a empty comment if no empty line
                            prevLine = (String)comments.elementAt(insertPos-1);
                            if(!prevLine.equals("")) comments.insertElementAt("", insertPos);

                        } // if prev property  has a comment.
                    } // if the first property key line

                } // if append
            }
            // A null value is stored as such, and save then writes "key=null".
            values.put(key, value);

            // Returns the new value, not the previous one as Properties.setProperty does.
            return values.get(key);
        }
        catch(Exception e) { e.printStackTrace(); }

        return null;
    }


    public Set keySet()
    {
        // This is a live view of the value map.
        return values.keySet();
    }
}
