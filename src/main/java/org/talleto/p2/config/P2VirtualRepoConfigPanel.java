/*
 * Builds the P2 part of a virtual repository's configuration: a form over the descriptor's P2
 * settings with a pageable URL table, inputs to add local and remote URLs, an enable checkbox, and
 * a table of repositories found by verification. Every change to the URL list goes through
 * updateP2RemoteRepositories, which asks the P2 web addon to verify the URLs, refills the
 * repository table and the caching helper through RepoDataProvider, and reports errors and
 * warnings. The checkbox switches the descriptor type between P2 and Generic and enables or
 * disables the inputs and row actions.
 */
package org.talleto.p2.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxCallDecorator;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.link.ExternalLink;
import org.apache.wicket.markup.html.link.PopupSettings;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.ResourceModel;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.util.visit.IVisit;
import org.apache.wicket.util.visit.IVisitor;
import org.talleto.addon.AddonsManager;
import org.talleto.addon.p2.P2Repository;
import org.talleto.addon.p2.P2RepositoryModel;
import org.talleto.addon.p2.P2WebAddon;
import org.talleto.api.common.BasicStatusHolder;
import org.talleto.api.repo.RepositoryService;
import org.talleto.common.StatusEntry;
import org.talleto.common.wicket.WicketProperty;
import org.talleto.common.wicket.ajax.NoAjaxIndicatorDecorator;
import org.talleto.common.wicket.behavior.CssClass;
import org.talleto.common.wicket.component.border.fieldset.FieldSetBorder;
import org.talleto.common.wicket.component.checkbox.styled.StyledCheckbox;
import org.talleto.common.wicket.component.combobox.ComboBox;
import org.talleto.common.wicket.component.form.SecureForm;
import org.talleto.common.wicket.component.help.HelpBubble;
import org.talleto.common.wicket.component.links.TitledAjaxSubmitLink;
import org.talleto.common.wicket.component.table.SortableTable;
import org.talleto.common.wicket.component.table.columns.TextFieldColumn;
import org.talleto.common.wicket.component.table.columns.TooltipLabelColumn;
import org.talleto.common.wicket.component.table.columns.checkbox.AjaxCheckboxColumn;
import org.talleto.common.wicket.util.AjaxUtils;
import org.talleto.common.wicket.util.ListPropertySorter;
import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.descriptor.repo.P2Configuration;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.webapp.actionable.action.ItemAction;
import org.talleto.webapp.wicket.actionable.column.ActionsColumn;
import org.talleto.webapp.wicket.page.config.repos.CachingDescriptorHelper;
import org.talleto.webapp.wicket.util.validation.NameValidator;
import org.talleto.webapp.wicket.util.validation.UriValidator;
import org.talleto.webapp.wicket.util.validation.XsdNCNameValidator;

public class P2VirtualRepoConfigPanel extends Panel {

    @SpringBean
    private RepositoryService repositoryService;

    @SpringBean
    private AddonsManager addonsManager;

    /**
     * The add, delete and URL-sorting code all change this configuration's URL list in place.
     */
    private P2Configuration p2Config;

    /**
     * Bound by PropertyModel through its field name, as are the two fields below, so renaming any
     * of them breaks the bindings; each is set back to null after a successful add.
     */
    @WicketProperty
    private String url;

    @WicketProperty
    private String localRepository;

    @WicketProperty
    private String localRepoPathPrefix;

    /**
     * Assigned in createRepositoryTable and read by updateP2RemoteRepositories, so the repository
     * table must be created before the first verification runs.
     */
    private RepoDataProvider p2RemoteReposProvider;
    private final VirtualRepoDescriptor virtualRepoDescriptor;
    private final CachingDescriptorHelper cachingDescriptorHelper;
    /**
     * Its checked state drives isP2Enabled, which gates the URL delete actions, the row
     * checkboxes, the key fields and the inputs in both fieldsets.
     */
    private final StyledCheckbox enabledCheckbox;

    public P2VirtualRepoConfigPanel(String panelId, VirtualRepoDescriptor virtualRepoDescriptor,
            CachingDescriptorHelper cachingDescriptorHelper) {
        super(panelId);
        this.virtualRepoDescriptor = virtualRepoDescriptor;

        this.cachingDescriptorHelper = cachingDescriptorHelper;
        setOutputMarkupId(true);

        p2Config = virtualRepoDescriptor.getP2();
        // A descriptor without P2 settings gets an empty configuration attached, so p2Config is
        // non-null from here on.
        if (p2Config == null) {
            p2Config = new P2Configuration();
            virtualRepoDescriptor.setP2(p2Config);
        }
        Form form = new SecureForm("form", new CompoundPropertyModel(p2Config));
        form.setOutputMarkupId(true);
        add(form);

        SortableTable<P2UrlActionableItem> p2UrlsTable = createP2UrlsTable();
        form.add(p2UrlsTable);

        form.add(new HelpBubble("urls.help", new ResourceModel("urls.help")));

        final FieldSetBorder p2LocalReposBorder = new FieldSetBorder("p2LocalReposBorder") {
            @Override
            public String getTitle() {
                return "Local P2 Repositories";
            }

            @Override
            protected Component newToolbar(String id) {
                return new HelpBubble(id, "Local P2 repositories.");
            }
        };
        // Every local repository key is offered as a choice; the first key is preselected, or the
        // empty string when no local repository exists.
        List<LocalRepoDescriptor> localRepoDescriptors = repositoryService.getLocalRepoDescriptors();
        List<String> localReposKeys = new ArrayList<String>();
        for (LocalRepoDescriptor descriptor : localRepoDescriptors) {
            localReposKeys.add(descriptor.getKey());
        }

        ComboBox localRepoComboBox = new ComboBox("localRepoComboBox", new PropertyModel(this, "localRepository"),
                localReposKeys);
        if(!localReposKeys.isEmpty()) {
            localRepoComboBox.setDefaultModelObject(localReposKeys.get(0));
        } else {
            localRepoComboBox.setDefaultModelObject("");
        }
        localRepoComboBox.setOutputMarkupId(true);
        p2LocalReposBorder.add(localRepoComboBox);

        TextField<String> pathPrefix = new TextField<String>("localRepoPathPrefix",
                new PropertyModel(this, "localRepoPathPrefix"));
        pathPrefix.setOutputMarkupId(true);
        p2LocalReposBorder.add(pathPrefix);
        p2LocalReposBorder
                .add(new HelpBubble("localRepoPathPrefix.help", new ResourceModel("localRepoPathPrefix.help")));
        p2LocalReposBorder.add(new TitledAjaxSubmitLink("addP2LocalRepo", "Add", form) {
            @Override
            protected void onSubmit(AjaxRequestTarget target, Form form) {
                // Each failed check reports on this link, refreshes the feedback panel and returns
                // before the URL list is touched.
                if (StringUtils.isEmpty(localRepository)) {
                    error("Local repository key is empty");
                    AjaxUtils.refreshFeedback(target);
                    return;
                }
                if (repositoryService.localRepoDescriptorByKey(localRepository) == null) {
                    error("Local repository key doesn't exist");
                    AjaxUtils.refreshFeedback(target);
                    return;
                }
                StringBuilder urlBuilder = new StringBuilder("local://").append(localRepository);
                if (StringUtils.isNotBlank(localRepoPathPrefix)) {
                    if (!StringUtils.startsWith(localRepoPathPrefix, "/")) {
                        urlBuilder.append("/");
                    }
                    urlBuilder.append(localRepoPathPrefix);
                }
                String url = urlBuilder.toString();
                if (p2Config.getUrls().contains(url)) {
                    error("Local repository is already in the list");
                    AjaxUtils.refreshFeedback(target);
                    return;
                }
                p2Config.getUrls().add(url);
                // Clearing the bound fields empties both inputs when the panel is re-rendered
                // below.
                localRepository = null;
                localRepoPathPrefix = null;

                // Re-verifies the whole URL list including the new entry, then re-renders the full
                // panel so both tables and the cleared inputs update together.
                updateP2RemoteRepositories(target);
                target.add(P2VirtualRepoConfigPanel.this);
            }
        });

        final FieldSetBorder p2RemoteReposBorder = new FieldSetBorder("p2RemoteReposBorder") {
            @Override
            public String getTitle() {
                return "Remote P2 Repositories";
            }

            @Override
            protected Component newToolbar(String id) {
                return new HelpBubble(id,
                        "Remote P2 repository URLs. For example: 'http://download.eclipse.org/releases/juno/'.");
            }
        };
        //Address
        TextField<String> p2Url = new TextField("url", new PropertyModel(this, "url"));
        // The URI validator runs when an Add link submits the form, and in Wicket a failed
        // validation keeps onSubmit from running.
        p2RemoteReposBorder.add(p2Url.add(new UriValidator()));

        p2RemoteReposBorder.add(new TitledAjaxSubmitLink("addP2Url", "Add", form) {
            @Override
            protected void onSubmit(AjaxRequestTarget target, Form form) {
                // Same rule as the local add: an empty or exactly duplicated URL is refused
                // without changing the list.
                if (StringUtils.isEmpty(url)) {
                    error("P2 repository URL cannot be empty");
                    AjaxUtils.refreshFeedback(target);
                    return;
                }
                if (p2Config.getUrls().contains(url)) {
                    error("URL already exists in the list");
                    AjaxUtils.refreshFeedback(target);
                    return;
                }
                p2Config.getUrls().add(url);
                url = null;

                updateP2RemoteRepositories(target);
                target.add(P2VirtualRepoConfigPanel.this);
            }
        });

        form.add(p2LocalReposBorder);
        form.add(p2RemoteReposBorder);

        // Starts checked only when the descriptor's type is already P2.
        enabledCheckbox = new StyledCheckbox("enabled", Model.of(virtualRepoDescriptor.getType().equals(RepoType.P2)));

        form.add(enabledCheckbox);
        enabledCheckbox.add(new AjaxFormComponentUpdatingBehavior("onclick") {
            @Override
            protected void onUpdate(AjaxRequestTarget target) {
                boolean enabled = enabledCheckbox.isChecked();
                // Unchecking only changes the type; the P2 configuration and its URLs stay on the
                // descriptor.
                virtualRepoDescriptor.setType(enabled ? RepoType.P2 : RepoType.Generic);
                // The form is re-rendered and both fieldsets are walked again so every input
                // matches the new state.
                target.add(form);
                visitChildren(p2LocalReposBorder);
                visitChildren(p2RemoteReposBorder);
            }
        });
        form.add(new HelpBubble("enabled.help", "enable p2"));

        form.add(new HelpBubble("reposToCreate.help", new ResourceModel("reposToCreate.help")));
        form.add(createRepositoryTable());

        // Initial verification with no Ajax target: messages wait for the normal page render, and
        // repositories not already included start deselected.
        updateP2RemoteRepositories(null);
        visitChildren(p2LocalReposBorder);
        visitChildren(p2RemoteReposBorder);

    }

    /**
     * Sets the enabled state of each descendant of the given container from the checkbox, skipping
     * help bubbles, which stay enabled.
     */
    public void visitChildren(WebMarkupContainer border) {
        border.visitChildren(new IVisitor<Component, Object>() {
            public void component(Component component, IVisit<Object> visit) {
                if (!(component instanceof HelpBubble)) {
                    component.setEnabled(isP2Enabled());
                }
            }
        });
    }

    /**
     * Errors and warnings attach to this panel; the feedback area is refreshed only for Ajax
     * requests, while with a null target the messages show on the full render.
     */
    private void displayFeedbackMessages(BasicStatusHolder status, AjaxRequestTarget target) {
        for (StatusEntry entry : status.getErrors()) {
            error(entry.getMessage());
        }
        for (StatusEntry entry : status.getWarnings()) {
            warn(entry.getMessage());
        }
        if (target != null) {
            AjaxUtils.refreshFeedback(target);
        }
    }

    /**
     * Called by a URL row's Delete action: removes the URL, re-verifies the remaining URLs and
     * re-renders the panel; target is dereferenced, so it must be non-null.
     */
    public void deleteUrl(AjaxRequestTarget target, String url) {
        p2Config.getUrls().remove(url);

        updateP2RemoteRepositories(target);
        target.add(P2VirtualRepoConfigPanel.this);
    }

    /**
     * Data for the repository table: p2Repos is the list handed back to the addon on each
     * verification, and p2ReposModels wraps the repositories as row models that the table sorts
     * and pages.
     */
    private class RepoDataProvider extends SortableDataProvider<P2RepositoryModel> {
        private List<P2Repository> p2Repos = Lists.newArrayList();
        private List<P2RepositoryModel> p2ReposModels = Lists.newArrayList();
        private boolean initialized;

        private RepoDataProvider() {
            // Rows start sorted by repository key, ascending.
            setSort("repoKey", SortOrder.ASCENDING);
        }

        /**
         * Sorts the row models in place on each call, then returns one page; for 25 rows at 10 per
         * page the third page asks first=20, count=5 and gets rows 20 to 24.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Iterator<P2RepositoryModel> iterator(int first, int count) {

            //Sort the selected repositories
            ListPropertySorter.sort(p2ReposModels, getSort());

            //return only data according to offset - from first to first + count
            return p2ReposModels.subList(first, first + count).iterator();
        }

        @Override
        public int size() {
            return p2ReposModels.size();
        }

        @Override
        public IModel<P2RepositoryModel> model(P2RepositoryModel object) {
            return new Model(object);
        }

        /**
         * Seeds the table from the caching helper's models; the given list is stored as is, and
         * p2Repos is rebuilt from its repositories.
         */
        public void setP2ReposModels(List<P2RepositoryModel> p2ReposModels) {
            this.p2ReposModels = p2ReposModels;
            p2Repos.clear();
            for (P2RepositoryModel p2RepoModel : p2ReposModels) {
                p2Repos.add(p2RepoModel.getP2Repository());
            }
        }

        /**
         * Replaces the table data with the given verified repositories
         */
        public void updateList(List<P2Repository> p2RemoteRepositories) {
            // The verified list replaces p2Repos, while p2ReposModels is cleared and refilled in
            // place, so the list object stored by setP2ReposModels is reused.
            p2Repos = p2RemoteRepositories;
            p2ReposModels.clear();
            for (P2Repository p2RemoteRepository : p2RemoteRepositories) {
                // Only the first call deselects a repository that is selected but not already
                // included; later calls keep the user's selections.
                if (!initialized && p2RemoteRepository.isSelected() && !p2RemoteRepository.isAlreadyIncluded()) {
                    p2RemoteRepository.setSelected(false);
                }
                p2ReposModels.add(new P2RepositoryModel(p2RemoteRepository));
            }
            // Hands the refreshed models to the caching helper so it holds what the table shows.
            cachingDescriptorHelper.setP2RepositoryModels(p2ReposModels);
            initialized = true;
        }

    }

    /**
     * For the p2 urls table
     */
    private class UrlDataProvider extends SortableDataProvider<P2UrlActionableItem> {

        public UrlDataProvider() {
        }


        /**
         * Sorts the configuration's URL list itself, so the chosen column order also changes the
         * stored order, then wraps each URL in a new row item before cutting out the requested
         * page.
         */
        @Override
        @SuppressWarnings("unchecked")
        public Iterator<? extends P2UrlActionableItem> iterator(int first, int count) {
            ListPropertySorter.sort(p2Config.getUrls(), getSort());
            List<P2UrlActionableItem> urls = Lists.newArrayList();
            for (String url : p2Config.getUrls()) {
                urls.add(new P2UrlActionableItem(url, P2VirtualRepoConfigPanel.this));
            }
            return urls.subList(first, first + count).iterator();
        }

        @Override
        public int size() {
            // Counts the URLs directly, matching the list that the iterator pages through.
            return p2Config.getUrls().size();
        }

        @Override
        public IModel<P2UrlActionableItem> model(P2UrlActionableItem urlItem) {
            return new Model(urlItem);
        }
    }

    /**
     * The same map is passed to the addon on every verification, so its contents carry over
     * between calls.
     */
    private Map<String, List<String>> subCompositeUrls = Maps.newHashMap();

    private void updateP2RemoteRepositories(AjaxRequestTarget target) {
        // The addon is looked up on each call and given the mutable descriptor, this virtual
        // repository, the previous repository list and the shared map; problems are collected in
        // status.
        P2WebAddon p2WebAddon = addonsManager.addonByType(P2WebAddon.class);
        BasicStatusHolder status = new BasicStatusHolder();

        List<P2Repository> p2RemoteRepositories =
                p2WebAddon.verifyRemoteRepositories(
                        cachingDescriptorHelper.getModelMutableDescriptor(), virtualRepoDescriptor,
                        p2RemoteReposProvider.p2Repos, subCompositeUrls, status);

        //On initial load, deselect repositories that are not already included
        if (target == null) {
            for (P2Repository p2RemoteRepository : p2RemoteRepositories) {
                if (!p2RemoteRepository.isAlreadyIncluded()) {
                    p2RemoteRepository.setSelected(false);
                }
            }
        }
        p2RemoteReposProvider.updateList(p2RemoteRepositories);
        displayFeedbackMessages(status, target);
    }

    private SortableTable<P2UrlActionableItem> createP2UrlsTable() {
        List<IColumn<P2UrlActionableItem>> columns = Lists.newArrayList();
        // While P2 is disabled a row gets no actions, so URLs cannot be deleted then.
        columns.add(new ActionsColumn<P2UrlActionableItem>("") {
            protected Collection<ItemAction> getActions(P2UrlActionableItem actionableItem) {
                return isP2Enabled() ? super.getActions(actionableItem) : Collections.<ItemAction>emptyList();
            }
        });


        columns.add(new UrlColumn());
        UrlDataProvider dataProvider = new UrlDataProvider();
        SortableTable<P2UrlActionableItem> table =
                new SortableTable<P2UrlActionableItem>("urls", columns, dataProvider, 20);
        table.setOutputMarkupId(true);
        return table;
    }

    private boolean isP2Enabled() {
        // The null check covers calls made before the constructor has assigned the checkbox.
        if (enabledCheckbox != null && enabledCheckbox.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * URL column of the p2 urls table, rendered as an external link
     */
    private class UrlColumn extends AbstractColumn<P2UrlActionableItem> {
        public UrlColumn() {
            super(Model.of("URL"), "url");
        }

        @Override
        public void populateItem(Item<ICellPopulator<P2UrlActionableItem>> cellItem, String componentId,
                IModel<P2UrlActionableItem> rowModel) {
            P2UrlActionableItem urlItem = rowModel.getObject();
            String url = urlItem.getDisplayName();
            // The URL is both the link target and its text, and opens in a new window named
            // _blank.
            ExternalLink link = new ExternalLink(componentId, url, url);
            link.setPopupSettings(new PopupSettings("_blank"));
            link.add(new CssClass("item-link"));
            cellItem.add(link);
        }
    }

    private SortableTable createRepositoryTable() {
        p2RemoteReposProvider = new RepoDataProvider();
        // Rows start from the helper's cached models, before any verification has run.
        p2RemoteReposProvider.setP2ReposModels(cachingDescriptorHelper.getP2RepositoryModels());
        // Shows 10 repositories per page.
        return new SortableTable("reposToCreate", getColumns(), p2RemoteReposProvider, 10);
    }

    //Return the columns headers with tooltips
    private List<IColumn<P2RepositoryModel>> getColumns() {
        List<IColumn<P2RepositoryModel>> columns = Lists.newArrayList();
        // Binds each row's checkbox to its selected property.
        columns.add(new AjaxCheckboxColumn<P2RepositoryModel>("", "selected", null) {

            //Checkbox is enabled only if the row is selectable and P2 is enabled
            @Override
            protected boolean isEnabled(P2RepositoryModel rowObject) {
                if (rowObject.isSelectable() && isP2Enabled()) {
                    return true;
                }
                return false;
            }
        });
        columns.add(new TooltipLabelColumn(Model.of("Action"), "action", "action", 10));
        columns.add(new KeyTextFieldColumn());
        columns.add(new TooltipLabelColumn(Model.of("URL"), "repoUrl", "repoUrl", 50));
        return columns;
    }

    /**
     * Key column: the key of a repository that will be created can be edited, is validated, and is
     * checked for clashes while the user types.
     */
    private class KeyTextFieldColumn extends TextFieldColumn<P2RepositoryModel> {

        private KeyTextFieldColumn() {
            super("Key", "repoKey");
        }

        protected TextField<String> newTextField(String id, IModel<String> valueModel, final P2RepositoryModel
                rowObject) {
            TextField<String> repoKeyField = super.newTextField(id, valueModel, rowObject);
            repoKeyField.setLabel(Model.of("Key"));
            // Rows not marked to be created stay read-only, and editable rows are locked too while
            // P2 is disabled.
            repoKeyField.setEnabled(rowObject.isToCreate() && isP2Enabled());
            repoKeyField.setRequired(true).setOutputMarkupId(true);
            // Both validators must pass; the message template receives the rejected key.
            repoKeyField.add(new NameValidator("Invalid repository key '%s'."),
                    new XsdNCNameValidator("Invalid repository key '%s'."));
            repoKeyField.add(new AjaxFormComponentUpdatingBehavior("onkeyup") {
                @Override
                protected void onUpdate(AjaxRequestTarget target) {
                    // Runs after each key-up has updated the row's key; a key already used by any
                    // repository raises an error, but the typed value stays in the model.
                    if (repositoryService.getAllRepoKeys().contains(rowObject.getRepoKey())) {
                        error("Repository with key '" + rowObject.getRepoKey() + "' already exist");
                        AjaxUtils.refreshFeedback(target);
                    }
                }

                @Override
                protected void onError(AjaxRequestTarget target, RuntimeException e) {
                    // On a failed update the base handling runs first, then the feedback area is
                    // refreshed.
                    super.onError(target, e);
                    AjaxUtils.refreshFeedback();
                }

                @Override
                protected IAjaxCallDecorator getAjaxCallDecorator() {
                    return new NoAjaxIndicatorDecorator();
                }
            });
            return repoKeyField;
        }
    }
}
