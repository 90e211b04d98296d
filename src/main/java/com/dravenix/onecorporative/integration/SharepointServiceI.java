package com.dravenix.onecorporative.integration;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dravenix.onecorporative.dto.CodeValueDto;
import com.dravenix.onecorporative.dto.NewDto;
import com.dravenix.onecorporative.dto.NewsCategoryDto;
import com.dravenix.onecorporative.dto.NominaDto;
import com.dravenix.onecorporative.dto.VersionDto;

import java.io.File;
import java.util.List;

/**
 * Interfaz de Servicios para Obtencion de Datos desde Sharepoint.
 * 
 *
 */
public interface SharepointServiceI {

	/**
	 * Obtiene el token de acceso al servidor de Sharepoint, para poder realizar
	 * peticiones al mismo.
	 * 
	 * @param username
	 *            Nombre de Usuario utilizado para acceder al Servidor Sharepoint.
	 * @param password
	 *            Clave de acceso al Usuario para acceder al Servidor Sharepoint.
	 * @param scope
	 *            Ámbito para el que se pide el token.
	 * @return Token para realizar peticiones de autorización al servidor Sharepoint.
	 */
	String getUserTokenV2(String username, String password, String scope);

	/**
	 * Retorna la lista de noticias basado en el orden y pagina a la cual se
	 * desean obtener las noticias.
	 * 
	 * @param page
	 *            Pagina de la cual se desean obtener las noticias.
	 * @param size
	 *            Cantidad de noticias que se desean obtener por pagina.
	 * @return Lista de noticias.
	 */
	List<NewDto> getNews(int page, int size);

	/**
	 * Obtiene de manera codificada los valores de los campos de Sharepoint de una
	 * noticia en especifica.
	 * 
	 * @param news
	 *            Noticia de donde se extraeran los campos.
	 * @return Texto con los campos de la noticia.
	 */
	String getFieldsValuesHtml(NewDto news);

	/**
	 * Obtiene los grupos del usuario
	 * 
	 * @param token  Token de acceso del usuario
	 * @return Lista de ids de grupo.
	 */
	List<String> getGroup(String token);

	/**
	 * Recupera las categorias del portal.
	 * 
	 * @return List<NewsCategoryDto> Listado de categorias.
	 */

	 List<NewsCategoryDto> getAllCategories();
	/**
	 * Permite conocer a cual categoria pertecene la noticia para poder resolver su
	 * localización en el caso de un archivo adjunto.
	 * 
	 */
	 NewsCategoryDto getCategoryByGuid(String guid);

	 /**
	  * This overload takes no title or guid, so which category it returns is left to the
	  * implementation.
	  */
	 NewsCategoryDto getCategoryByGuid();
	/**
	 * Asigna la url apuntando al archivo adjunto a un objeto ImageView para crear
	 * un vinculo al mismo.
	 * 
	 * @param newDto
	 *            Noticia de donde se obtendrán los datos para extraer el archivo
	 *            adjunto.
	 * @param image
	 *            Contenedor de la url del archivo adjunto.
	 */
	void bindImageIntoNews(NewDto newDto, ImageView image);

	/**
	 * Obtiene la imagen del perfil de un Usuario.
	 * 
	 * @param token
	 *            Token de acceso del usuario.
	 * @return Foto del Usuario.
	 */
	Drawable getPhoto(String token);

	/**
	 * Invalida el contexto usado anteriormente a fin de crear un contexto nuevo en
	 * la proxima conexión.
	 */
	void resetSearchContext();

	/**
	 * Obtiene la version del sitio.
	 * 
	 * @return VersionDto Version del sitio.
	 */
	VersionDto getLastVersion();

	/**
	 * Obtiene el Id del propietario.
	 * 
	 * @return Id del propietario.
	 */
	String getIdPropietarioNominas();

	/**
	 * Obtiene la lista de nominas y guarda en cache local.
	 * 
	 * @param resources
	 * @return Lista de nominas.
	 */
	List<CodeValueDto> getListasDeNominas(Resources resources);

	/**
	 * Obtiene la biblioteca de nominas de una lista.
	 * 
	 * @param lista
	 *            Lista de nominas.
	 * @param idPropietario
	 *            Id del propietario de las nominas.
	 * @param resources
	 * @return Lista de nominas.
	 */
	List<NominaDto> getBibliotecaDeNominas(CodeValueDto lista, String idPropietario, Resources resources);

	/**
	 * Guarda un archivo de nomina en el celular
	 * 
	 * @param nominaDto La nomina a guardar para el usuario.
	 */
	File saveFileNomina(NominaDto nominaDto);

}
