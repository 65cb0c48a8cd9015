/*
 * Keeps query definitions (slices, each holding a list of fields) in an XML file and mirrors them
 * in an in-memory list. load parses the file into a dom4j document, then builds one Slice per
 * slice element. Each slice may merge in attributes and fields from a parent slice defined earlier
 * in the same file or found through a parent helper. Each save or delete edits the document,
 * rewrites the whole file and then patches the cached list, all under one lock. With keepFresh on,
 * getSlice re-reads the file on every call. load has to run before the reading and editing
 * methods, since the document, root and cached list start out null.
 */
package com.rallario.um.udq.def;

import com.rallario.um.exception.DataOperationException;
import com.rallario.um.udq.db.base.SqlXmlHelper;
import com.rallario.um.udq.exception.FieldNotFoundException;
import com.rallario.um.udq.exception.SliceNotDefinedException;
import com.rallario.um.udq.exception.SliceUpdateException;
import com.rallario.util.ToolKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 本类将XML文件作为数据源，实现对QueryDefinition的持久化操作包括读取，存储/更新，删除等
 *
 */
public class XMLQdHelper implements IQueryDefinitionHelper {
    private Log logger = LogFactory.getLog(XMLQdHelper.class);
    /**
     * Second place to look for a parent slice: parseSlice asks it only when the parent id is not
     * among the slices already parsed from this file. When it is null, a slice can name only
     * parents defined earlier in this file.
     */
    private IQueryDefinitionHelper parentHelper=null;            // 表示父层帮助类
    /**
     * QueryDefinitionXML资源地址
     */
    private String resource;// 本类的数据源
    /**
     * Stays null until load fills it. getSlice, hasSlice, getSliceIds and the save and delete
     * methods all iterate it, so load must run first. Each load replaces it with a new list in the
     * order the slice elements appear in the file. Save and delete patch it in place after writing
     * the file.
     */
    private List<Slice> slices = null;// 当只读取到最新值保存到本成员变量中
    /**
     * document 表示XML文件的内容解析后放到内存中的对象
     */
    private Document document;
    /**
     * root 表示示XML文件的根对象
     */
    private Element root;
    
    /**
     * This lock guards DOM edits, the file write and the cache update together. getSlice takes it
     * around its reload and search, and hasSlice and getSliceIds around theirs; load does not.
     */
    private final String sync = "sync";// 修改和删除操作
    
    /**
     * When true, each getSlice call re-reads and re-parses the whole resource before searching, so
     * its result follows the file even if something else edits it. When false, getSlice serves the
     * cached list, which changes only through load and this class's own save and delete calls.
     * hasSlice and getSliceIds never reload either way.
     */
    private boolean keepFresh = true;//默认为true表示始终保持更新
    
    /**
     * Leaves resource and parentHelper null; setResource has to be called before load, which reads
     * from resource.
     */
    public XMLQdHelper() {
        
    }
    
    /**
     * Nothing is read here; the caller still has to call load before using the helper. A null
     * parent helper means parents resolve only within this file.
     */
    public XMLQdHelper(String resource,IQueryDefinitionHelper parentHelper) {
        this.resource = resource;
        this.parentHelper = parentHelper;
    }

    @Override
    public void deleteField(String sliceId, Field field) throws SliceUpdateException, SliceNotDefinedException {
        // The slice lookup runs inside the lock, so a reload can't swap the document under it. If
        // the slice is missing, nothing is changed.
        synchronized (sync) {
        // Matches a direct child of root whose local name is slice, whatever its namespace prefix,
        // and whose id equals sliceId exactly. For sliceId q1 the path is *[local-name()='slice'
        // and @id='q1'].
        Node sliceNode = root.selectSingleNode("*[local-name()='slice' and @id='" + sliceId + "']");
        if(sliceNode==null){
            throw new SliceNotDefinedException("Didn't find definition of slice '"+sliceId+"'.");
        }
        String s = "*[local-name()='field' and @id='" + field.getId() + "']";
            // Only the first field element with this id under the slice is found and removed.
            Node n = sliceNode.selectSingleNode(s);
            ((Element)sliceNode).remove(n);
            // The file is rewritten from the edited document before the cache changes. If the
            // write fails, the DOM already lacks the field while the cached slice still has it,
            // and the IOException surfaces as a SliceUpdateException.
            try {
                saveToFile();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("Save change to file error: " + e.getMessage());
                throw new SliceUpdateException("Save change to file error.");
            }
            //删除缓存中的Field
            Slice slice = this.getSlice(sliceId);
            // The slice comes from getSlice, which can run inside the lock already held here
            // because Java monitors are reentrant. With keepFresh true, it has just re-read the
            // written file and is a new object built from the updated document. A
            // FieldNotFoundException here is logged and not passed on, so the call still succeeds
            // once the file is saved.
            try {
                slice.deleteField(field.getId());
            } catch (FieldNotFoundException e) {
                e.printStackTrace();
                logger.error("Error when delete field: "+e.getMessage());
            }
        }
    }

    @Override
    public void deleteSlice(Slice slice) throws SliceNotDefinedException, SliceUpdateException {
        // Existence is checked against the cache, not the DOM, inside the lock.
        synchronized (sync) {
        // The check reads only the cached list, so a slice present in the file but missing from
        // the list is reported as not defined.
        if(!this.hasSlice(slice.getId())){
            throw new SliceNotDefinedException("Didn't find definition of slice '"+slice.getId()+"'.");
        }
        String sliceXPath = "*[local-name()='slice' and @id='"
                + slice.getId() + "']";
            // selectSingleNode finds only the first slice element with this id, so only that one
            // leaves the document.
            Node t = root.selectSingleNode(sliceXPath);
            root.remove(t);
            // On a failed write, the element is already gone from the DOM but is still cached, and
            // the caller gets a SliceUpdateException.
            try {
                saveToFile();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("Save change to file error: " + e.getMessage());
                throw new SliceUpdateException("Save change to file error.");
            }
            //删除缓存中的Slice
            Iterator<Slice> itr = slices.iterator();
            // The loop runs over the whole list and drops every cached slice with this id, not
            // just the first.
            while(itr.hasNext()){
                Slice s = itr.next();
                if(slice.getId().equals(s.getId())){
                    itr.remove();
                }
            }
        }
    }
    
    @Override
    public Slice getSlice(String sliceId) {
        // A null or whitespace-only id returns null at once, without taking the lock or reloading.
        if(sliceId==null||sliceId.trim().equals("")){
            return null;
        }
        synchronized (sync) {
        // A failed reload prints the trace and returns null instead of throwing, leaving the cache
        // in whatever state load left it.
        if(keepFresh){
            try {
                load();
            } catch (DataOperationException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Both ids are trimmed before comparing, so ' q1 ' finds the slice whose id is q1. The
        // first match in list order wins. The cached object itself is returned, so changes the
        // caller makes to it show in later lookups until the next reload replaces the list.
        for (Slice slice : slices) {
            if(sliceId.trim().equals(slice.getId().trim())){
                return slice;
            }
        }
        return null;
        }
    }

    @Override
    public List<String> getSliceIds() {
        // Copies the ids in cache order into a new list under the lock, so callers can change the
        // result freely. Unlike getSlice, it never reloads the file.
        List<String> l = new ArrayList<String>();
        synchronized (sync) {
        for (Slice s : slices) {
            l.add(s.getId());
        }
        }
        return l;
    }

    @Override
    public boolean hasSlice(String sliceId) {
        // Blank ids are never found. The comparison below reads only the cache and is exact,
        // without trimming either side.
        if(sliceId==null||sliceId.trim().equals("")){
            return false;
        }
        synchronized (sync) {
        for (Slice s :slices) {
            if(sliceId.equals(s.getId())){
                return true;
            }
        }
        }
        return false;
    }

    @Override
    public void saveOrUpdateField(String sliceId,Field field)
            throws SliceUpdateException, SliceNotDefinedException {
        synchronized (sync) {
            // The slice element must already exist in the document; this method adds or updates a
            // field but never creates a slice.
            Node fnode = root.selectSingleNode("*[local-name()='slice' and @id='" + sliceId + "']");
            if(fnode==null){
                throw new SliceNotDefinedException("Didn't find definition of slice '"+sliceId+"'.");
            }
            // An existing field element with the same id is updated in place, keeping its position
            // and any attributes not set below. Otherwise a new field element is appended at the
            // end of the slice.
            Element f = (Element) fnode.selectSingleNode("*[local-name()='field' and @id='" + field.getId()+"']");
            if(f==null){
                f=((Element)fnode).addElement("field");
            }
            // dom4j's addAttribute replaces the value of an attribute that already exists, so
            // saving a field again overwrites its attributes rather than duplicating them. id and
            // name skip the blank check.
            f.addAttribute("id", field.getId());
            f.addAttribute("name", field.getName());
            // Numbers and flags are turned into text with +"" before the check, so the test gets
            // their printed form, such as 3 or false, and never a null reference.
            if(!ToolKit.isNullOrBlank(field.getIndex()+"")){
                f.addAttribute("index", field.getIndex()+"");
            }
            if(!ToolKit.isNullOrBlank(field.getDIndex()+"")){
                f.addAttribute("dindex", field.getDIndex()+"");
            }
            if(!ToolKit.isNullOrBlank(field.isBeQuery()+"")){
                f.addAttribute("bequery", field.isBeQuery()+"");
            }
            if(!ToolKit.isNullOrBlank(field.isBeDisplay()+"")){
                f.addAttribute("bedisplay", field.isBeDisplay()+"");
            }
            if(!ToolKit.isNullOrBlank(field.isBeInsert()+"")){
                f.addAttribute("beinsert", field.isBeInsert()+"");
            }
            // String attributes are written only when not blank. A blank value leaves any earlier
            // attribute on an existing element untouched, so this path does not clear a value
            // already in the file.
            if(!ToolKit.isNullOrBlank(field.getDFormatter())){
                f.addAttribute("dformatter", field.getDFormatter());
            }
            if(!ToolKit.isNullOrBlank(field.getDesc())){
                f.addAttribute("desc", field.getDesc());
            }
            if(!ToolKit.isNullOrBlank(field.getRegexType())){
                f.addAttribute("regextype", field.getRegexType());
            }
            if(!ToolKit.isNullOrBlank(field.isRestrict()+"")){
                f.addAttribute("restrict", field.isRestrict()+"");
            }
            if(!ToolKit.isNullOrBlank(field.isBeTransient()+"")){
                f.addAttribute("transient", field.isBeTransient()+"");
            }
            if(!ToolKit.isNullOrBlank(field.getSqlType())){
                f.addAttribute("sqltype", field.getSqlType());
            }
            if(!ToolKit.isNullOrBlank(field.getSqlName())){
                f.addAttribute("sqlname", field.getSqlName());
            }
            if(!ToolKit.isNullOrBlank(field.getGroup())){
                f.addAttribute("group", field.getGroup());
            }
            if(!ToolKit.isNullOrBlank(field.getOperator())){
                f.addAttribute("operator", field.getOperator());
            }
            if(!ToolKit.isNullOrBlank(field.getQFunc())){
                f.addAttribute("qfunc", field.getQFunc());
            }
            if(!ToolKit.isNullOrBlank(field.getDefaultValueForQuery())){
                f.addAttribute("defaultValueForQuery", field.getDefaultValueForQuery());
            }
            if(!ToolKit.isNullOrBlank(field.getDefaultValue())){
                f.addAttribute("defaultvalue", field.getDefaultValue());
            }
            if(!ToolKit.isNullOrBlank(field.getValueConv())){
                f.addAttribute("valueconv", field.getValueConv());
            }
            if(!ToolKit.isNullOrBlank(field.getDroplist())){
                f.addAttribute("droplistrefid", field.getDroplist());
            }
            if(!ToolKit.isNullOrBlank(field.getQIndex()+"")){
                f.addAttribute("qindex", field.getQIndex()+"");
            }
            if(!ToolKit.isNullOrBlank(field.getDwidth()+"")){
                f.addAttribute("dwidth", field.getDwidth()+"");
            }
            if(!ToolKit.isNullOrBlank(field.isLimited()+"")){
                f.addAttribute("limit", field.isLimited()+"");
            }
            if(!ToolKit.isNullOrBlank(field.getDRegex())){
                f.addAttribute("dregex", field.getDRegex());
            }
            // dbreftimeid is written only when true. When false nothing is written, so an existing
            // element keeps whatever dbreftimeid it already had.
            if(field.isDbRefTimeid()){
                f.addAttribute("dbreftimeid", "true");
            }
            // The save happens before the cache update. A write failure throws
            // SliceUpdateException and leaves the DOM edited but the cache unchanged.
            try {
                saveToFile();
            } catch (IOException e) {
                logger.error("Save change to file error: "+e.getMessage());
                throw new SliceUpdateException("Save change to file error.");
            }
            //更新缓存中的Field
            Slice slice = this.getSlice(sliceId);
            // Any cached field with the same id is removed first and then the passed Field is
            // added, so the cache holds the caller's object, not one parsed from the file.
            // Exceptions here are only logged, including the NullPointerException from a null
            // slice, because the file is already saved.
            try {
                if(slice.hasField(field.getId())){
                    slice.deleteField(field.getId());
                }
                slice.addField(field);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("Error when save field: "+e.getMessage());
            }
        }
    }

    @Override
    public void saveOrUpdateSlice(Slice slice)
            throws SliceUpdateException, SliceNotDefinedException {
        synchronized (sync) {
            Element s = null;
            // Whether to update or create is decided from the cache, not the DOM. A new slice
            // element is appended at the end of root with no field children, since only slice
            // attributes are written here; fields go through saveOrUpdateField.
            if(this.hasSlice(slice.getId())){
                s = (Element) root.selectSingleNode("*[local-name()='slice' and @id='" + slice.getId() + "']");
            }else {
                s = root.addElement("slice");
            }
            // id, name and executor skip the blank check, and the rest use the same not-blank test
            // as saveOrUpdateField. parent is handled differently: a blank parent is passed to
            // addAttribute as null, which dom4j treats as removing the attribute, so the slice
            // stops inheriting after the next load.
            s.addAttribute("id", slice.getId());
            s.addAttribute("name", slice.getName());
            s.addAttribute("executor", slice.getExecutor());
            if(!ToolKit.isNullOrBlank(slice.getQInterval())){
                s.addAttribute("qinterval", slice.getQInterval());
            }

            if(!ToolKit.isNullOrBlank(slice.isBeUpdate()+"")){
                s.addAttribute("beupdate", slice.isBeUpdate()+"");
            }
            if(!ToolKit.isNullOrBlank(slice.getComment())){
                s.addAttribute("comment", slice.getComment());
            }
            if(!ToolKit.isNullOrBlank(slice.getConnProviderId())){
                s.addAttribute("cpid", slice.getConnProviderId());
            }

            if(!ToolKit.isNullOrBlank(slice.getCpmClass())){
                s.addAttribute("cpmclass", slice.getCpmClass());
            }
            if(!ToolKit.isNullOrBlank(slice.getQuerySqlid())){
                s.addAttribute("querysqlid", slice.getQuerySqlid());
            }
            if(!ToolKit.isNullOrBlank(slice.getInsertSqlid())){
                s.addAttribute("insertsqlid", slice.getInsertSqlid());
            }
            if(!ToolKit.isNullOrBlank(slice.getUpdateSqlid())){
                s.addAttribute("updatesqlid", slice.getUpdateSqlid());
            }
            if(!ToolKit.isNullOrBlank(slice.getDeleteSqlid())){
                s.addAttribute("deletesqlid", slice.getDeleteSqlid());
            }
            if(!ToolKit.isNullOrBlank(slice.isNeedHazy()+"")){
                s.addAttribute("needhazy", slice.isNeedHazy()+"");
            }
            if(!ToolKit.isNullOrBlank(slice.isHazyChecked()+"")){
                s.addAttribute("hazychecked", slice.isHazyChecked()+"");
            }
            if(!ToolKit.isNullOrBlank(slice.getFilepath())){
                s.addAttribute("filepath", slice.getFilepath());
            }
            if(!ToolKit.isNullOrBlank(slice.getGroups())){
                s.addAttribute("groups", slice.getGroups());
            }
            if(!ToolKit.isNullOrBlank(slice.getSorts())){
                s.addAttribute("sort", slice.getSorts());
            }
            if(!ToolKit.isNullOrBlank(slice.isEnableAsync()+"")){
                s.addAttribute("async", slice.isEnableAsync()+"");
            }
            if(!ToolKit.isNullOrBlank(slice.isKeepOriginalData()+"")){
                s.addAttribute("keeporiginaldata", slice.isKeepOriginalData()+"");
            }
            if(!ToolKit.isNullOrBlank(slice.isLog()+"")){
                s.addAttribute("islog", slice.isLog()+"");
            }
            //Slice-plugin start
            if(!ToolKit.isNullOrBlank(slice.getMpClass())){
                s.addAttribute("mpclass", slice.getMpClass());
            }
            if(!ToolKit.isNullOrBlank(slice.getInput())){
                s.addAttribute("input", slice.getInput());
            }
            if(!ToolKit.isNullOrBlank(slice.getCplClass())){
                s.addAttribute("cplclass", slice.getCplClass());
            }
            //Slice-plugin-end

            //parentId start
            s.addAttribute("parent", ToolKit.isNullOrBlank(slice.getParent())?null:slice.getParent());
            //parentId end
            
            //begin db operator's plugin
            if(!ToolKit.isNullOrBlank(slice.getDbSqlSmclass())){
                s.addAttribute("dbsqlsmclass", slice.getDbSqlSmclass());
            }
            
            if(!ToolKit.isNullOrBlank(slice.getDbProcClass())){
                s.addAttribute("dbprocclass", slice.getDbProcClass());
            }
            //End db operator's plugin
            
            try {
                // The whole file is rewritten first. On failure, the DOM keeps the edit, the cache
                // keeps the old slice, and SliceUpdateException is thrown.
                saveToFile();
            } catch (IOException e) {
                logger.error("Save change to file error: "+e.getMessage());
                throw new SliceUpdateException("Save change to file error.");
            }
            // Every cached slice with this id is dropped and the passed object is appended. An
            // updated slice therefore moves to the end of the list, while its element keeps its
            // place in the file. The cached object is not re-parsed, so parent values are not
            // merged into it until the next load replaces it.
            if(this.hasSlice(slice.getId())){
                Iterator<Slice> itr = slices.iterator();
                while(itr.hasNext()){
                    Slice sl = itr.next();
                    if(slice.getId().equals(sl.getId())){
                        itr.remove();
                    }
                }
            }
            slices.add(slice);// 放入缓存中
        }
    }

    @Override
    public void load() throws DataOperationException {
        SAXReader reader = new SAXReader();
        try {
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A resource that is a file on the classpath becomes that file's path in the field
            // itself, so later loads and saveToFile use the file that was read. Any other one, such
            // as an entry in a jar, becomes its URL: later loads read it again, and saveToFile
            // can't open it for writing.
            if( resource.startsWith("classpath:") ) {
                // Every occurrence of classpath: is removed and the rest trimmed, then looked up
                // through SqlXmlHelper's class loader; classpath:qd/sales.xml looks up
                // qd/sales.xml. A missing entry yields a null URL, and the resulting exception is
                // caught below and rethrown as DataOperationException.
                URL url = SqlXmlHelper.class.getClassLoader().getResource(resource.replace("classpath:", "").trim());
                resource = "file".equals(url.getProtocol()) ? new File(url.toURI()).getPath() : url.toString();
                document = reader.read(url);
            }
            else 
                document = reader.read(resource);
            
            // document and root are replaced before the slices are rebuilt, and parseSlice relies
            // on root already pointing at the new document.
            root = document.getRootElement();

            // A fresh list is assigned before parsing, so parseSlice sees only the slices parsed
            // so far in this pass. A parent must therefore come earlier in the file or be known to
            // parentHelper. With q2 naming parent q1, q1 listed first resolves from this list; q1
            // listed after q2 makes parseSlice throw.
            slices = new ArrayList<Slice>();
            for (String sliceId : selectAllSliceIds()) {
                slices.add(parseSlice(sliceId));
            }
        } catch (Exception e) {
            // Any failure ends here and is rethrown as DataOperationException naming resource,
            // whether an unreadable file, a missing classpath entry, an unknown parent or a
            // non-numeric index. What was already replaced stays replaced, so after a failure
            // partway through parsing, slices holds only the slices parsed before it.
            e.printStackTrace();
            logger.error("Parse QueryDefinition XML file error: " + e.getMessage());
            throw new DataOperationException("解析XML文件'" + resource + "'错误");
        }

    }

    /**
     * parseSlice 解析单个Slice
     *
     * @param sliceId
     *            Slice的ID
     * @return 解析后的Slice
     */
    private Slice parseSlice(String sliceId) {
        // sliceId comes from selectAllSliceIds, so a matching element exists. If two elements
        // share an id, each copy is parsed from the first of them.
        Node n = root
                .selectSingleNode("*[local-name()='slice' and @id='" + sliceId + "']");
        Slice slice = new Slice();
        Slice parent = null;
        // valueOf returns an empty string when the attribute is absent, so a slice without parent
        // skips the lookup and parent stays null.
        String parentId = n.valueOf("@parent");
        if(!ToolKit.isNullOrBlank(parentId)){
            slice.setParent(parentId);
            // Slices from this file are searched before parentHelper, so a local slice wins over
            // one with the same id from the parent helper.
            for (Slice s : this.slices) {
                if(parentId.equals(s.getId())){
                    parent = s;
                    break;
                }
            }
            if(parent==null&&parentHelper!=null){
                parent = parentHelper.getSlice(parentId);
            }
            if(parent==null){
                // This exception stops the whole load, which wraps it in DataOperationException.
                throw new IllegalArgumentException("Can't find parent slice whose id is '"+parentId+"'.");
            }
        }
        slice.setId(sliceId);
        slice.setName(n.valueOf("@name"));
        // Each string attribute below follows one rule: a blank value with a parent present takes
        // the parent's value; otherwise the slice takes its own text, blank included. With parent
        // querysqlid q.base and no querysqlid on the child, the child gets q.base; with no parent
        // it gets an empty string.
        String str = n.valueOf("@class");
        if(parent!=null&&ToolKit.isNullOrBlank(str)){
            slice.setBeanClass(parent.getBeanClass());
        }else{
            slice.setBeanClass(str);
        }
        str = n.valueOf("@qinterval");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setQInterval(parent.getQInterval());
        }else{
            slice.setQInterval(str);
        }
        
        str = n.valueOf("@comment");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setComment(parent.getComment());
        }else{
            slice.setComment(str);
        }
        
        str = n.valueOf("@executor");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setExecutor(parent.getExecutor());
        }else{
            slice.setExecutor(str);
        }
        str = n.valueOf("@querysqlid");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setQuerySqlid(parent.getQuerySqlid());
        }else{
            slice.setQuerySqlid(str);
        }
        str = n.valueOf("@insertsqlid");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setInsertSqlid(parent.getInsertSqlid());
        }else{
            slice.setInsertSqlid(str);
        }
        str = n.valueOf("@updatesqlid");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setUpdateSqlid(parent.getUpdateSqlid());
        }else{
            slice.setUpdateSqlid(str);
        }
        str = n.valueOf("@deletesqlid");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setDeleteSqlid(parent.getDeleteSqlid());
        }else{
            slice.setDeleteSqlid(str);
        }
        str = n.valueOf("@cpid");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setConnProviderId(parent.getConnProviderId());
        }else{
            slice.setConnProviderId(str);
        }
        str = n.valueOf("@cpmclass");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setCpmClass(parent.getCpmClass());
        }else{
            slice.setCpmClass(str);
        }
        str = n.valueOf("@filepath");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setFilepath(parent.getFilepath());
        }else{
            slice.setFilepath(str);
        }
        str = n.valueOf("@groups");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setGroups(parent.getGroups());
        }else{
            slice.setGroups(str);
        }
        str = n.valueOf("@sort");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setSorts(parent.getSorts());
        }else{
            slice.setSorts(str);
        }
        //Slice-plugin start
        str = n.valueOf("@mpclass");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setMpClass(parent.getMpClass());
        }else{
            slice.setMpClass(str);
        }
        str = n.valueOf("@input");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setInput(parent.getInput());
        }else{
            slice.setInput(str);
        }
        str = n.valueOf("@cplclass");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setCplClass(parent.getCplClass());
        }else{
            slice.setCplClass(str);
        }
        //Slice-plugin-end
        
        str = n.valueOf("@dbsqlsmclass");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setDbSqlSmclass(parent.getDbSqlSmclass());
        }else{
            slice.setDbSqlSmclass(str);
        }
        
        str = n.valueOf("@dbprocclass");
        if(parent!=null && ToolKit.isNullOrBlank(str)){
            slice.setDbProcClass(parent.getDbProcClass());
        }else{
            slice.setDbProcClass(str);
        }
        
        // Flags accept true or false in any case. Any other text, blank included, takes the
        // parent's flag, and with no parent the setter is not called, leaving Slice's own default.
        // So beupdate="TRUE" gives true, and beupdate="yes" under a parent whose beupdate is false
        // gives false.
        str = n.valueOf("@beupdate");
        if ("true".equalsIgnoreCase(str.trim()))
            slice.setBeUpdate(true);
        else if ("false".equalsIgnoreCase(str.trim()))
            slice.setBeUpdate(false);
        else if(parent!=null)
            slice.setBeUpdate(parent.isBeUpdate());
        
        str = n.valueOf("@needhazy");
        if ("false".equalsIgnoreCase(str.trim()))
            slice.setNeedHazy(false);
        else if ("true".equalsIgnoreCase(str.trim()))
            slice.setNeedHazy(true);
        else if(parent!=null)
            slice.setNeedHazy(parent.isNeedHazy());

        str = n.valueOf("@hazychecked");
        if ("true".equalsIgnoreCase(str.trim()))
            slice.setHazyChecked(true);
        else if("false".equalsIgnoreCase(str))
            slice.setHazyChecked(false);
        else if(parent!=null)
            slice.setHazyChecked(parent.isHazyChecked());
        
        str = n.valueOf("@async");
        if ("true".equalsIgnoreCase(str.trim()))
            slice.setEnableAsync(true);
        else if("false".equalsIgnoreCase(str.trim()))
            slice.setEnableAsync(false);
        else if(parent!=null)
            slice.setEnableAsync(parent.isEnableAsync());
        
        str = n.valueOf("@keeporiginaldata");
        if ("true".equalsIgnoreCase(str.trim()))
            slice.setKeepOriginalData(true);
        else if("false".equalsIgnoreCase(str.trim()))
            slice.setKeepOriginalData(false);
        else if(parent!=null)
            slice.setKeepOriginalData(parent.isKeepOriginalData());
        
        str = n.valueOf("@islog");
        if ("false".equalsIgnoreCase(str.trim()))
            slice.setLog(false);
        else if("true".equalsIgnoreCase(str))
            slice.setLog(true);
        else if(parent!=null)
            slice.setLog(parent.isLog());

        // The parent is passed only when it has a field list, since parseAllField iterates that
        // list to merge fields; otherwise the child's own fields are used as parsed.
        if(parent!=null&&parent.getAllFields()!=null)
            slice.setAllFields(parseAllField(n,parent));
        else
            slice.setAllFields(parseAllField(n,null));
        return slice;
    }

    /**
     * parseAllField 解析该Slice下的全部Fields
     *
     * @param parentNode
     *            父节点
     * @param parent 父Slice，没有时为null
     * @return 该Slice的全部Field
     */
    private List<Field> parseAllField(Node parentNode, Slice parent) {
        // Selects the direct field children of the slice element, in document order and in any
        // namespace.
        String s = "*[local-name()='field']";
        List<Node> nList = parentNode.selectNodes(s);
        List<Field> fl = new ArrayList<Field>();
        List<Field> finalFields = new ArrayList<Field>();
        Field field = null;
        // field的属性
        String fieldId = null;
        String fieldName = null;
        String dformatter = null;
        String dregex = null;
        String desc = null;
        String regextype = null;
        String sqltype = null;
        String sqlname = null;
        String group = null;
        String operator = null;
        String qfunc = null;
        String defaultValueForQuery = null;
        String valueconv = null;
        String droplistrefid = null;
        String defaultvalue = null;
        String bequery = null;
        String bedisplay = null;
        String beinsert = null;
        String restrict = null;
        String dindex = null;
        String index = null;
        String qindex = null;
        String dwidth = null;
        String limit = null;
        String dbreftimeid = null;
        String transientStr = null;
        String beanid = null;
        for (Node n : nList) {
            // field的属性
            fieldId = n.valueOf("@id");
            fieldName = n.valueOf("@name");
            dformatter = n.valueOf("@dformatter");
            dregex = n.valueOf("@dregex");
            desc = n.valueOf("@desc");
            regextype = n.valueOf("@regextype");
            sqltype = n.valueOf("@sqltype");
            sqlname = n.valueOf("@sqlname");
            group = n.valueOf("@group");
            operator = n.valueOf("@operator");
            qfunc = n.valueOf("@qfunc");
            defaultValueForQuery = n.valueOf("@defaultValueForQuery");
            valueconv = n.valueOf("@valueconv");
            droplistrefid = n.valueOf("@droplistrefid");
            defaultvalue = n.valueOf("@defaultvalue");
            bequery = n.valueOf("@bequery");
            bedisplay = n.valueOf("@bedisplay");
            beinsert = n.valueOf("@beinsert");
            restrict = n.valueOf("@restrict");
            dindex = n.valueOf("@dindex");
            index = n.valueOf("@index");
            qindex = n.valueOf("@qindex");
            dwidth = n.valueOf("@dwidth");
            limit = n.valueOf("@limit");
            dbreftimeid = n.valueOf("@dbreftimeid");
            transientStr = n.valueOf("@transient");
            // beanId
            beanid = n.valueOf("@beanid");
            // String attributes are copied as read, empty strings included; only the flags and
            // numbers below are converted.
            field = new Field();
            field.setId(fieldId);
            field.setName(fieldName);
            field.setDFormatter(dformatter);
            field.setDRegex(dregex);
            field.setDesc(desc);
            field.setRegexType(regextype);
            field.setSqlType(sqltype);
            field.setSqlName(sqlname);
            field.setGroup(group);
            field.setOperator(operator);
            field.setQFunc(qfunc);
            field.setDefaultValueForQuery(defaultValueForQuery);
            field.setValueConv(valueconv);
            field.setDroplist(droplistrefid);
            field.setDefaultValue(defaultvalue);
            field.setBeanId(beanid);

            // Each flag is set only for true or false in any case; blank or other text leaves the
            // Field's default.
            if (!ToolKit.isNullOrBlank(bequery.trim())) {
                if ("true".equalsIgnoreCase(bequery.trim()))
                    field.setBeQuery(true);
                else if ("false".equalsIgnoreCase(bequery.trim()))
                    field.setBeQuery(false);
            }
            if (!ToolKit.isNullOrBlank(bedisplay.trim())) {
                if ("true".equalsIgnoreCase(bedisplay.trim()))
                    field.setBeDisplay(true);
                else if ("false".equalsIgnoreCase(bedisplay.trim()))
                    field.setBeDisplay(false);
            }
            
            // beinsert alone has a fallback: a blank attribute sets true. Other text, such as yes,
            // still leaves the default.
            if (!ToolKit.isNullOrBlank(beinsert.trim())) {
                if ("true".equalsIgnoreCase(beinsert.trim()))
                    field.setBeInsert(true);
                else if ("false".equalsIgnoreCase(beinsert.trim()))
                    field.setBeInsert(false);
            }else{
                //为空字符串时默认为true
                field.setBeInsert(true);
            }
            
            if (!ToolKit.isNullOrBlank(restrict.trim())) {
                if ("true".equalsIgnoreCase(restrict.trim()))
                    field.setRestrict(true);
                else if ("false".equalsIgnoreCase(restrict.trim()))
                    field.setRestrict(false);
            }
            // Numbers are trimmed and parsed with Integer.parseInt. Text such as 2a throws
            // NumberFormatException, which fails the whole load.
            if (!ToolKit.isNullOrBlank(index))
                field.setIndex(Integer.parseInt(index.trim()));
            if (!ToolKit.isNullOrBlank(dindex))
                field.setDIndex(Integer.parseInt(dindex.trim()));
            if (!ToolKit.isNullOrBlank(qindex))
                field.setQIndex(Integer.parseInt(qindex.trim()));
            if (!ToolKit.isNullOrBlank(dwidth))
                field.setDwidth(Integer.parseInt(dwidth.trim()));
            if (!ToolKit.isNullOrBlank(limit.trim())) {
                if ("true".equalsIgnoreCase(limit.trim()))
                    field.setLimited(true);
                else if ("false".equalsIgnoreCase(limit.trim()))
                    field.setLimited(false);
            }
            
            if (!ToolKit.isNullOrBlank(dbreftimeid.trim())) {
                if ("true".equalsIgnoreCase(dbreftimeid.trim()))
                    field.setDbRefTimeid(true);
                else if ("false".equalsIgnoreCase(dbreftimeid.trim()))
                    field.setDbRefTimeid(false);
            }
            
            // transient
            if (!ToolKit.isNullOrBlank(transientStr.trim())) {
                if ("true".equalsIgnoreCase(transientStr.trim()))
                    field.setBeTransient(true);
                else if ("false".equalsIgnoreCase(transientStr.trim()))
                    field.setBeTransient(false);
            }
            fl.add(field);
        }
        
        // If had inherit slice
        if(parent!=null){
            // The merged list holds the parent's fields first, in the parent's order, followed by
            // the child-only fields in the child's order. Example: parent fields a, b and child
            // fields b, c give a, the merged b, then c.
            List<Field> parentField = parent.getAllFields();
            for (Field pfield : parentField) {
                Field newField ;
                // Matching ignores case, so a child field B overrides the parent's b.
                Field childField = findField(pfield.getId(),fl);
                if(childField!=null){
                    // A flag or number the child's element doesn't write is the parent's.
                    Node fieldNode = parentNode.selectSingleNode("*[local-name()='field' and @id='" + childField.getId() + "']");
                    // Strings come from the child unless blank. Flags and numbers are chosen by
                    // checking the child's raw element instead, because a parsed Field can't tell
                    // an absent attribute from one set to the default. Example: parent b has index
                    // 3 and bequery true, and child b writes only name Total; the result has name
                    // Total, index 3 and bequery true.
                    newField = new Field();
                    newField.setId(pfield.getId());
                    if(ToolKit.isNullOrBlank(childField.getName())){
                        newField.setName(pfield.getName());
                    }else{
                        newField.setName(childField.getName());
                    }
                    if(ToolKit.isNullOrBlank(childField.getDFormatter())){
                        newField.setDFormatter(pfield.getDFormatter());
                    }else {
                        newField.setDFormatter(childField.getDFormatter());
                    }
                    if(ToolKit.isNullOrBlank(childField.getDRegex())){
                        newField.setDRegex(pfield.getDRegex());
                    }else {
                        newField.setDRegex(childField.getDRegex());
                    }
                    if(ToolKit.isNullOrBlank(childField.getDesc())){
                        newField.setDesc(pfield.getDesc());
                    }else {
                        newField.setDesc(childField.getDesc());
                    }
                    if(ToolKit.isNullOrBlank(childField.getRegexType())){
                        newField.setRegexType(pfield.getRegexType());
                    }else {
                        newField.setRegexType(childField.getRegexType());
                    }
                    if(ToolKit.isNullOrBlank(childField.getSqlType())){
                        newField.setSqlType(pfield.getSqlType());
                    }else {
                        newField.setSqlType(childField.getSqlType());
                    }
                    if(ToolKit.isNullOrBlank(childField.getSqlName())){
                        newField.setSqlName(pfield.getSqlName());
                    }else {
                        newField.setSqlName(childField.getSqlName());
                    }
                    if(ToolKit.isNullOrBlank(childField.getGroup())){
                        newField.setGroup(pfield.getGroup());
                    }else {
                        newField.setGroup(childField.getGroup());
                    }
                    if(ToolKit.isNullOrBlank(childField.getOperator())){
                        newField.setOperator(pfield.getOperator());
                    }else {
                        newField.setOperator(childField.getOperator());
                    }
                    if(ToolKit.isNullOrBlank(childField.getQFunc())){
                        newField.setQFunc(pfield.getQFunc());
                    }else {
                        newField.setQFunc(childField.getQFunc());
                    }
                    if(ToolKit.isNullOrBlank(childField.getDefaultValueForQuery())){
                        newField.setDefaultValueForQuery(pfield.getDefaultValueForQuery());
                    }else {
                        newField.setDefaultValueForQuery(childField.getDefaultValueForQuery());
                    }
                    if(ToolKit.isNullOrBlank(childField.getValueConv())){
                        newField.setValueConv(pfield.getValueConv());
                    }else {
                        newField.setValueConv(childField.getValueConv());
                    }
                    if(ToolKit.isNullOrBlank(childField.getDroplist())){
                        newField.setDroplist(pfield.getDroplist());
                    }else {
                        newField.setDroplist(childField.getDroplist());
                    }
                    if(ToolKit.isNullOrBlank(childField.getDefaultValue())){
                        newField.setDefaultValue(pfield.getDefaultValue());
                    }else {
                        newField.setDefaultValue(childField.getDefaultValue());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@bequery"))){
                        newField.setBeQuery(pfield.isBeQuery());
                    }else {
                        newField.setBeQuery(childField.isBeQuery());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@bedisplay"))){
                        newField.setBeDisplay(pfield.isBeDisplay());
                    }else {
                        newField.setBeDisplay(childField.isBeDisplay());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@beinsert"))){
                        newField.setBeInsert(pfield.isBeInsert());
                    }else {
                        newField.setBeInsert(childField.isBeInsert());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@restrict"))){
                        newField.setRestrict(pfield.isRestrict());
                    }else {
                        newField.setRestrict(childField.isRestrict());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@index"))){
                        newField.setIndex(pfield.getIndex());
                    }else {
                        newField.setIndex(childField.getIndex());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@dindex"))){
                        newField.setDIndex(pfield.getDIndex());
                    }else {
                        newField.setDIndex(childField.getDIndex());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@qindex"))){
                        newField.setQIndex(pfield.getQIndex());
                    }else {
                        newField.setQIndex(childField.getQIndex());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@dwidth"))){
                        newField.setDwidth(pfield.getDwidth());
                    }else {
                        newField.setDwidth(childField.getDwidth());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@limit"))){
                        newField.setLimited(pfield.isLimited());
                    }else {
                        newField.setLimited(childField.isLimited());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@dbreftimeid"))){
                        newField.setDbRefTimeid(pfield.isDbRefTimeid());
                    }else {
                        newField.setDbRefTimeid(childField.isDbRefTimeid());
                    }
                    if(ToolKit.isNullOrBlank(fieldNode.valueOf("@transient"))){
                        newField.setBeTransient(pfield.isBeTransient());
                    }else {
                        newField.setBeTransient(childField.isBeTransient());
                    }
                    
                }else{
                    // A parent field the child doesn't redefine is added as the parent's own Field
                    // object, so both slices share it and a change to it shows in both.
                    newField=pfield;
                }
                finalFields.add(newField);
            }
            // 追加父Slice中没有的子Field
            for (Field cfield : fl) {
                // Child fields whose ids, compared ignoring case, are not in the parent are
                // appended here.
                Field newF = fieldNotInParent(cfield,parentField);
                if(newF!=null)
                    finalFields.add(newF);
            }
            return finalFields;
        }else{
            return fl;
        }
    }
    
    /**
     * Returns the first field whose id equals id ignoring case, or null when none does; id itself
     * must not be null.
     */
    private Field findField(String id,List<Field> fs){
        for (Field f : fs) {
            if(id.equalsIgnoreCase(f.getId())){
                return f;
            }
        }
        return null;
    }

    /**
     * @param field 子节点field
     * @param parentField 父节点Field
     * @return 父节点中不存在该field时返回field，否则返回null
     * */
    private Field fieldNotInParent(Field field, List<Field> parentField) {
        // The child's id is trimmed, but the parent ids are compared as stored, ignoring case.
        for (Field ftemp : parentField) {
            if(field.getId().trim().equalsIgnoreCase(ftemp.getId())){
                return null;
            }
        }  
        return field;
    }

    /**
     * selectAllSliceIds 遍历输出QueryDefinition中的各个Slice的ID
     */
    private List<String> selectAllSliceIds() {
        List<String> l = new ArrayList<String>();
        // Ids come from the direct slice children of root in document order; a slice element
        // without an id contributes an empty string.
        List<Node> nodes = root.selectNodes("*[local-name()='slice']");
        for (Node n : nodes) {
            l.add(n.valueOf("@id"));
        }
        return l;
    }

    /**
     * saveToFile 保存XML到本地文件中
     *
     * @throws IOException
     */
    private void saveToFile() throws IOException {
        // Pretty printing rewrites the layout of the whole file, so hand-made indentation and line
        // breaks are not kept across a save. The encoding is taken from the document's XML
        // declaration.
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding(document.getXMLEncoding());
        // FileOutputStream truncates the file at resource before the document is written, so each
        // save replaces the file as a whole.
        XMLWriter out = new XMLWriter(new FileOutputStream(resource), format);
        out.write(document);
        out.close();
    }

    /**
     * Changing resource does not reload; the next load or saveToFile uses the new value.
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getResource() {
        return resource;
    }

    public boolean isKeepFresh() {
        return keepFresh;
    }

    /**
     * Takes effect on the next getSlice call; setting it takes no lock.
     */
    public void setKeepFresh(boolean keepFresh) {
        this.keepFresh = keepFresh;
    }

}
