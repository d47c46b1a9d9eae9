/*
 * Maps module descriptions to the fragments that display them and converts config type strings
 * into ModuleType values. createFragment reads the title and type from a ModuleInfo. It then calls
 * the newInstance of the fragment class matching that type, in most cases with the title and the
 * module's JSON. parseType turns the type text from a config entry into an enum constant, or null
 * when no constant matches. NavigationHandler uses both: parseType while it sorts modules, and
 * createFragment to build the start fragment and pushed modules.
 */
package de.milerex.apps.zix0e9.push;

import androidx.fragment.app.Fragment;

import de.milerex.apps.zix0e9.enums.ModuleType;
import de.milerex.apps.zix0e9.model.ModuleInfo;
import de.milerex.apps.zix0e9.modules.audio.ui.AudioModuleFragment;
import de.milerex.apps.zix0e9.modules.chat.form.ChatHistoryFragment;
import de.milerex.apps.zix0e9.modules.eventdetail.EventModuleFragment;
import de.milerex.apps.zix0e9.modules.faq.detail.FaqListFragment;
import de.milerex.apps.zix0e9.modules.gallery.detail.GalleryFragment;
import de.milerex.apps.zix0e9.modules.html.HtmlModuleFragment;
import de.milerex.apps.zix0e9.modules.legal.LegalFragment;
import de.milerex.apps.zix0e9.modules.news.fragment.NewsListFragment;
import de.milerex.apps.zix0e9.modules.poi.PoiListFragment;
import de.milerex.apps.zix0e9.modules.previewscanner.fragment.PreviewScanFragment;
import de.milerex.apps.zix0e9.modules.qrcodescanner.fragment.QrCodeScannerFragment;
import de.milerex.apps.zix0e9.modules.remoteui.fragment.RemoteUiFragment;
import de.milerex.apps.zix0e9.modules.route.RouteFragment;
import de.milerex.apps.zix0e9.modules.submenu.list.SubmenuFragment;
import de.milerex.apps.zix0e9.modules.twitter.view.TwitterFragment;
import de.milerex.apps.zix0e9.modules.voucher.ui.VoucherListFragment;
import de.milerex.apps.zix0e9.modules.web2.WebModuleFragment;
import de.milerex.apps.zix0e9.modules.youtube.YoutubeModuleFragment;
import de.milerex.apps.zix0e9.modules.form.fragment.FormFragment;
import de.milerex.apps.zix0e9.modules.pdf.fragment.PdfModuleFragment;
import de.milerex.apps.zix0e9.modules.garbage.fragment.GarbageOverviewFragment;
import de.milerex.apps.titan.modules.contact.ui.ContactListFragment;

public class ModuleFactory
{
    public Fragment createFragment(ModuleInfo info)
    {
        // Returned as is when the type is null or has no case below, so the caller receives an
        // empty placeholder fragment rather than null.
        Fragment frag = new Fragment();
        
        String title = info.getTitle();
        ModuleType type = info.getModule();
        
        // type could be null, which would cause a NullPointerException
        if (type != null) switch (type)
        {
            case POI:
                // POI and FAQ pass a trailing 0 as a third argument to their list fragments.
                frag = PoiListFragment.newInstance(title, info.getJson(), 0);
                break;
            case GALLERY:
                frag = GalleryFragment.newInstance(title, info.getJson());
                break;
            case WEB:
                frag = WebModuleFragment.newInstance(title, info.getJson());
                break;
            case REMOTE_UI:
                // RemoteUiFragment takes three further arguments, passed here as null, 0 and 0.
                frag = RemoteUiFragment.newInstance(title, info.getJson(), null, 0, 0);
                break;
            case MENU:
                // The submenu is the only case that passes a further value taken from info, its
                // active flag.
                frag = SubmenuFragment.newInstance(title, info.getJson(), info.isActive());
                break;
            case NEWS:
                frag = NewsListFragment.newInstance(title, info.getJson());
                break;
            case CONTACT:
                // CONTACT and CONTACT_EXT build the same fragment with identical arguments, so
                // both types display the same way.
                frag = ContactListFragment.newInstance(title, info.getJson(), 0, false);
                break;
            case CONTACT_EXT:
                frag = ContactListFragment.newInstance(title, info.getJson(), 0, false);
                break;
            case EVENT:
                frag = EventModuleFragment.newInstance(title, info.getJson());
                break;
            case FORM:
                frag = FormFragment.newInstance(title, info.getJson());
                break;
            case TWITTER:
                frag = TwitterFragment.newInstance(title, info.getJson());
                break;
            case HTML_VIEW:
                frag = HtmlModuleFragment.newInstance(title, info.getJson());
                break;
            case CHAT:
                frag = ChatHistoryFragment.newInstance(title, info.getJson());
                break;
            case PDF:
                frag = PdfModuleFragment.newInstance(title, info.getJson());
                break;
            case ROUTE:
                frag = RouteFragment.newInstance(title, info.getJson());
                break;
            case WEATHER:
                // WEATHER uses the WebModuleFragment from the modules.web package, not the
                // modules.web2 class imported above and used for WEB.
                frag = de.milerex.apps.zix0e9.modules.web.WebModuleFragment.newInstance(title, info.getJson());
                break;
            case LEGAL:
                frag = LegalFragment.newInstance(title, info.getJson());
                break;                
            case FAQ:
                frag = FaqListFragment.newInstance(title, info.getJson(), 0);
                break;
            case CUSTOM:
                // CUSTOM opens the preview scanner and is the only case that passes just the
                // title, without the module's JSON.
                frag = PreviewScanFragment.newInstance(title);
                break;
            case QRCODE:
                frag = QrCodeScannerFragment.newInstance(title, info.getJson());
                break;
            case YOUTUBE:
                frag = YoutubeModuleFragment.newInstance(title, info.getJson());
                break;
            case AUDIO:
                frag = AudioModuleFragment.newInstance(title, info.getJson());
                break;
            case VOUCHER:
                frag = VoucherListFragment.newInstance(title, info.getJson());
                break;
            case GARBAGE:
                frag = GarbageOverviewFragment.newInstance(title, info.getJson());
                break;
        }
        
        return frag;
    }

    public ModuleType parseType(String valueString)
    {
        // Upper-casing lets config values such as "news" or "Poi" match the constants NEWS and
        // POI. A null valueString throws NullPointerException here, before the try block.
        String typeString = valueString.toUpperCase();
        
        ModuleType type = null;

        try
        {
            // valueOf throws IllegalArgumentException for a string that names no constant, and the
            // empty catch turns that into a null return. For example, "unknown" gives null.
            // NavigationHandler hands that result straight on to ConfigValidator.isValidModule.
            type = ModuleType.valueOf(ModuleType.class, typeString);
        }
        catch (IllegalArgumentException e) { }
        
        return type;
    }
}
