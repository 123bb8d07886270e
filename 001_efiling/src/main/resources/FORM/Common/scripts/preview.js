// Preview of a filled form (PreviewUtil): show every page and offer printing.
window.addEventListener('load', function () {
	var pages = document.querySelectorAll('.page');
	for (var i = 0; i < pages.length; i++) { pages[i].style.display = 'block'; }
	var bar = document.createElement('div');
	bar.id = 'printBar';
	bar.innerHTML = '<a href="#" onclick="window.print(); return false;">Print</a>';
	document.body.insertBefore(bar, document.body.firstChild);
});
